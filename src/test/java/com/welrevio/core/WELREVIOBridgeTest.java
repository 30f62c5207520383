/*
 * Tests WELREVIOBridge's two-way closure handling through a subclass that records outgoing JSON
 * instead of sending it to the game. Native closures are serialized as "SGNative_key:n" strings
 * and are later run or cleared by key. Strings of the form "SGGame_key:n" come back as closures
 * that call executeGameClosure. Game closures that have been garbage-collected are reported
 * through executeClearGameClosure, and native functions are found by name and argument count.
 */
package com.welrevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WELREVIOBridgeTest {

    /** Records what the bridge sends to the game. */
    public static class Bridge extends WELREVIOBridge {
        /**
         * The JSON passed to executeGameClosure, in call order.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * The JSON passed to executeClearGameClosure, in call order.
         */
        public final List<String> clears = new ArrayList<>();

        @Override
        protected void executeGameClosure(String json) {
            calls.add(json);
        }

        @Override
        protected void executeClearGameClosure(String json) {
            clears.add(json);
        }
    }

    private final Bridge bridge = new Bridge();

    @Test
    public void nativeClosuresGetNumberedKeysAndRunWithMatchingArguments() throws Throwable {
        List<Object> seen = new ArrayList<>();
        WELREVIO.SGClosure1<String> closure = new WELREVIO.SGClosure1<>(args -> seen.add(args[0]));
        // argumentTypes tells the bridge what to parse each JSON argument as; here a single
        // String.
        closure.argumentTypes = new Type[]{String.class};

        // The same closure object serialized twice gets two keys, 1 and 2, so a key is handed out
        // for each serialization rather than for each object.
        assertEquals("[\"SGNative_key:1\",\"SGNative_key:2\"]", bridge.serializeObject(new Object[]{closure, closure}));
        // Key 2 with ["hi"] runs the closure; a closure without a return value gives null.
        assertNull(bridge.executeNativeClosureImp("SGNative_key:2", "[\"hi\"]"));
        // A wrong argument count or an unknown key calls nothing.
        assertNull(bridge.executeNativeClosureImp("SGNative_key:1", "[\"a\",\"b\"]"));
        assertNull(bridge.executeNativeClosureImp("SGNative_key:9", "[\"x\"]"));
        // Only "hi" was recorded, so the two-argument call on key 1 and the never-issued key 9 ran
        // nothing.
        assertEquals(List.of("hi"), seen);

        bridge.executeClearNativeClosureImp("[\"SGNative_key:1\"]");
        // After its key is cleared, key 1 no longer runs the closure.
        assertNull(bridge.executeNativeClosureImp("SGNative_key:1", "[\"again\"]"));
        assertEquals(List.of("hi"), seen);
    }

    @Test
    public void returnClosureSendsItsResultBack() throws Throwable {
        WELREVIO.SGReturnClosure1<Integer, String> length = new WELREVIO.SGReturnClosure1<>(args -> ((String) args[0]).length());
        // The first type is the return type, the rest are the arguments.
        length.argumentTypes = new Type[]{Integer.class, String.class};
        // serializeObject returns a JSON string literal, so the quotes are stripped to get the
        // bare key.
        String key = bridge.serializeObject(length).replace("\"", "");

        // The result, "abc".length() = 3, comes back as the JSON array "[3]".
        assertEquals("[3]", bridge.executeNativeClosureImp(key, "[\"abc\"]"));
    }

    @Test
    public void gameClosureKeysBecomeClosuresThatCallTheGame() throws Throwable {
        WELREVIO.SGClosure1<String> closure = bridge.deserializeJson("\"SGGame_key:7\"", WELREVIO.SGClosure1.class);
        closure.performClosure("x");
        // The game is called with a JSON array holding null, the closure's key, then the
        // arguments.
        assertEquals(List.of("[null,\"SGGame_key:7\",\"x\"]"), bridge.calls);

        // Any other string is not a closure.
        assertNull(bridge.deserializeJson("\"other\"", WELREVIO.SGClosure1.class));
    }

    @Test
    public void collectedGameClosuresAreClearedOnTheGameSide() throws Throwable {
        // The returned closure is not kept, so it can be collected at once.
        bridge.deserializeJson("\"SGGame_key:3\"", WELREVIO.SGClosure.class);
        // startCheckweakClosureMap is private, so it is called through reflection.
        Method sweep = WELREVIOBridge.class.getDeclaredMethod("startCheckweakClosureMap");
        sweep.setAccessible(true);
        // System.gc only requests a collection, so the sweep is tried up to 20 times and stops as
        // soon as a clear has been reported.
        for (int i = 0; i < 20 && bridge.clears.isEmpty(); i++) {
            System.gc();
            sweep.invoke(bridge);
        }
        assertEquals(List.of("[\"SGGame_key:3\"]"), bridge.clears);
    }

    @Test
    public void nativeFunctionsAreMatchedByNameAndArgumentCount() throws Throwable {
        // getSystemLocaleStr takes no argument.
        bridge.executeNativeFuncImp("getSystemLocaleStr", "[]");
        // The same name with one argument finds no match and throws, as an unknown name does.
        assertThrows(IllegalArgumentException.class, () -> bridge.executeNativeFuncImp("getSystemLocaleStr", "[1]"));
        assertThrows(IllegalArgumentException.class, () -> bridge.executeNativeFuncImp("noSuchMethod", "[]"));
        // Neither a successful nor a failed native call sends anything to the game.
        assertTrue(bridge.calls.isEmpty());
    }
}
