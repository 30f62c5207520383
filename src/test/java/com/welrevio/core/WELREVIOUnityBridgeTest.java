/*
 * Exercises the Unity bridge end to end. startApp builds SDKMainActivity and redirects System.out
 * into a buffer, which restoreOut undoes after each test. call passes a function name and a JSON
 * argument array to WELREVIOUnityBridge.executeNativeFunc, then lets StartRunner.settle run the
 * pending work. sentToGame picks out the printed UnitySendMessage lines; each is a JSON array
 * whose second element is the game's closure key, so callbacks to the game can be checked in
 * order.
 */
package com.welrevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.daltavia.aasdx.SDKMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotro.tenants.gp.StartRunner;
import com.welrevio.core.executor.SGAccountExecutor;
import com.welrevio.core.executor.SGConfigExecutor;
import com.welrevio.core.executor.SGSettingExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs as the game reaches them: the app's Application and SDKMainActivity started, the Unity bridge's static
 * entry points called with JSON, the game's closures answered through UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class WELREVIOUnityBridgeTest {
    /**
     * Prefix of every printed message to the game's ExecuteGameClosure; whatever follows it is the
     * JSON array that was sent.
     */
    private static final String SENT = "UnitySendMessage WELREVIO.ExecuteGameClosure ";
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void startApp() {
        Robolectric.buildActivity(SDKMainActivity.class).setup();
        out = System.out;
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    private String call(String name, String json) throws Throwable {
        String result = WELREVIOUnityBridge.executeNativeFunc(name, json);
        // Settling after each call lets posted work and callbacks finish before the result or the
        // printed messages are read.
        StartRunner.settle();
        return result;
    }

    /** What the game's ExecuteGameClosure received, one JSON array a message. */
    private List<String> sentToGame() {
        List<String> sent = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            // Trimmed so leading spaces or a trailing carriage return cannot hide a match.
            if (line.trim().startsWith(SENT)) {
                sent.add(line.trim().substring(SENT.length()));
            }
        }
        return sent;
    }

    @Test
    public void initSdkThenInitModulesCallTheGameBack() throws Throwable {
        // initSdk takes the settings object and a callback object whose success and fail hold game
        // closure keys; its direct result is null.
        assertNull(call("initSdk", "[{\"appid\":\"a1\",\"appSecret\":\"s1\"},{\"success\":\"SGGame_key:1\",\"fail\":\"SGGame_key:2\"}]"));
        call("initModules", "[{\"success\":\"SGGame_key:3\",\"fail\":\"SGGame_key:4\"}]");

        // Each success sends [null, key], here with keys 1 and 3, and neither fail key is ever
        // sent.
        assertEquals(List.of("[null,\"SGGame_key:1\"]", "[null,\"SGGame_key:3\"]"), sentToGame());
        assertEquals("a1", com.welrevio.core.executor.SGSettingExecutor.getAppid());
    }

    @Test
    public void mergedConfigIsWhatTheSdkReads() throws Throwable {
        // The bridge answers with a JSON array whose first element is the config object.
        JsonObject local = JsonParser.parseString(call("getLocalConfigData", "[]")).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(local.has("server_url"));

        local.addProperty("welcome_text", "hello");
        // Passing the changed object back as the only argument makes the added key readable
        // through SGConfigExecutor.
        call("updateMergeConfigData", "[" + local + "]");

        assertEquals("hello", SGConfigExecutor.getStringValue("welcome_text"));
    }

    @Test
    public void toolsAnswerFromTheDevice() throws Throwable {
        // Answers come wrapped in a one-element JSON array and follow the test environment's
        // default locale.
        assertEquals("[\"en\"]", call("getSystemLangage", "[]"));
        assertEquals("[\"en-US\"]", call("getSystemLocaleStr", "[]"));
        call("setClipboardData", "[\"welcome\"]");
        assertEquals("[\"welcome\"]", call("getClipboardData", "[]"));
        // The custom id must come back the same on a second call.
        String id = call("getCustomUniqueID", "[]");
        assertEquals(id, call("getCustomUniqueID", "[]"));
        assertTrue(call("getSystemMessage", "[]").contains("\"packageName\":\"com.melnotro.tenants.gp\""));
    }

    @Test
    public void settingAndAccountChangesReachTheSdk() throws Throwable {
        // Of the two settings passed, the second becomes current, so the appid reads a3.
        call("onSettingDidChange", "[{\"appid\":\"a2\"},{\"appid\":\"a3\"}]");
        assertEquals("a3", SGSettingExecutor.getAppid());

        List<String> changes = new ArrayList<>();
        SGAccountExecutor.registerListener((info, old) -> changes.add(info.token + "<-" + (old == null ? null : old.token)));
        // Registering calls the listener at once with the current account, so the list is cleared
        // before this test's calls.
        changes.clear();
        call("onAccountDidLogin", "[{\"token\":\"t1\"},{\"success\":\"SGGame_key:5\",\"fail\":\"SGGame_key:6\"}]");
        call("onAccountDidChange", "[{\"token\":\"t1\"},{\"token\":\"t2\"}]");

        assertEquals("t1", changes.get(0).split("<-")[0]);
        assertEquals("t2<-t1", changes.get(1));
        // Only the login's success key 5 is sent, since onAccountDidChange takes no callback.
        assertEquals(List.of("[null,\"SGGame_key:5\"]"), sentToGame());
    }

    @Test
    public void gameAnswersThroughTheNativeKeyUntilItIsCleared() throws Throwable {
        call("initSdk", "[{\"isDebug\":true},{}]");
        // The debugger will ask game closure key 7 for its page content; showDebugger then opens
        // it.
        call("setDebuggerBlocksFunc", "[\"SGGame_key:7\"]");
        call("showDebugger", "[\"SGGame_key:8\"]");

        // the debugger asks the game for its page: [native key to answer to, the game's closure]
        JsonArray asked = JsonParser.parseString(sentToGame().get(0)).getAsJsonArray();
        assertEquals("SGGame_key:7", asked.get(1).getAsString());
        String nativeKey = asked.get(0).getAsString();
        // Answering through the native key with a single page opens the debugger dialog once
        // settled.
        assertNull(WELREVIOUnityBridge.executeNativeClosure(nativeKey, "[[{\"name\":\"Game\",\"items\":[]}]]"));
        StartRunner.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After clearing, the key is unknown: the call still returns null, and the bridge only
        // logs a "not contain key:" line.
        WELREVIOUnityBridge.executeClearNativeClosure("[\"" + nativeKey + "\"]");
        assertNull(WELREVIOUnityBridge.executeNativeClosure(nativeKey, "[[]]"));
        assertTrue(ShadowLog.getLogsForTag("WELREVIOBridge").stream().anyMatch(log -> log.msg.equals("not contain key:" + nativeKey)));
    }

    @Test
    public void aCallWithTheWrongArgumentCountIsRefusedByTheBridge() {
        // getSystemLocaleStr takes no argument, so one extra argument matches no method and the
        // bridge throws with its own message.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> WELREVIOUnityBridge.executeNativeFunc("getSystemLocaleStr", "[\"extra\"]"));
        assertEquals("未找到匹配方法", error.getMessage());
    }
}
