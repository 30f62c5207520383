/*
 * Tests SGBaseExecutor, a registry of Priority items that runs a handle over them either
 * synchronously or through SGPromise chains. Items with priority 0 are disabled: they are skipped
 * by every order and by name lookup. ExecuteType sets the visiting order, and EndType sets when a
 * run stops and what it yields. Async runs complete through the main looper, so run idles it
 * before reading the single completion value.
 */
package com.welrevio.core.executor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrevio.core.SGException;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SGBaseExecutorTest {

    /**
     * A minimal Priority whose name doubles as moduleName for lookups; fails makes the async
     * handle reject for this item.
     */
    static class Item implements Priority {
        final String name;
        final int priority;
        final boolean fails;

        Item(String name, int priority, boolean fails) {
            this.name = name;
            this.priority = priority;
            this.fails = fails;
        }

        @Override
        public Integer priority() {
            return priority;
        }

        @Override
        public String moduleName() {
            return name;
        }
    }

    /**
     * Each test instance gets a fresh executor and visit log; register fills the executor before
     * each test in the order low, off, high, mid.
     */
    private final SGBaseExecutor<Item> executor = new SGBaseExecutor<>();
    private final List<String> visited = new ArrayList<>();

    @Before
    public void register() {
        executor.register(new Item("low", 1, false));
        executor.register(new Item("off", 0, false));
        executor.register(new Item("high", 9, true));
        executor.register(new Item("mid", 5, false));
    }

    private List<String> order(ExecuteType type) throws SGException {
        // With EndType.All and a handle that adds to the list and returns it, the result collects
        // every enabled item's name in visiting order.
        return executor.executeSync(new SyncParam<Item, List<String>>(type)
                .setEndType(EndType.All)
                .setDefaultValue(new ArrayList<>())
                .setHandle((item, names) -> {
                    names.add(item.name);
                    return names;
                }));
    }

    /** Runs the items in registration order; each adds its name to the value, a failing one rejects. */
    private Object run(EndType endType) {
        // seen gets exactly one entry per run: the final value, or err: followed by the rejection
        // message.
        List<Object> seen = new ArrayList<>();
        executor.executeAsync(new AsyncParam<Item, String>(ExecuteType.RegisterSequence)
                .setEndType(endType)
                .setDefaultValue("")
                .setHandle((item, last) -> {
                    visited.add(item.name);
                    // Each step receives the previous step's value, so successes concatenate:
                    // after low the value is low;, and high rejects with its own message.
                    return item.fails ? SGPromise.reject(new SGException(item.name + " failed")) : SGPromise.resolve(last + item.name + ";");
                }))
                .whenComplete((v, e) -> seen.add(e == null ? v : "err:" + e.getMessage()));
        shadowOf(Looper.getMainLooper()).idle();
        return seen.get(0);
    }

    @Test
    public void executeTypesOrderEnabledItemsAndSkipDisabledOnes() throws SGException {
        // Chain types sort by priority, 9, 5, 1 for Flashback or 1, 5, 9 for Sequence; register
        // types follow insertion order low, high, mid or its reverse, and off is left out in every
        // case.
        assertEquals(List.of("high", "mid", "low"), order(ExecuteType.ChainFlashback));
        assertEquals(List.of("low", "mid", "high"), order(ExecuteType.ChainSequence));
        assertEquals(List.of("low", "high", "mid"), order(ExecuteType.RegisterSequence));
        assertEquals(List.of("mid", "high", "low"), order(ExecuteType.RegisterFlashback));
    }

    @Test
    public void oneEndsWithTheFirstItem() {
        // One stops after the first enabled item in register order and resolves with that item's
        // value.
        assertEquals("low;", run(EndType.One));
        assertEquals(List.of("low"), visited);
    }

    @Test
    public void successAnyOneAndAllGoOnPastAFailure() {
        // SuccessAnyOne stops at low's success; All goes on through high and mid but reports
        // high's rejection as the outcome.
        assertEquals("low;", run(EndType.SuccessAnyOne));
        assertEquals("err:high failed", run(EndType.All));
        assertEquals(List.of("low", "low", "high", "mid"), visited);
    }

    @Test
    public void allSuccessAndFailAnyOneStopAtTheFirstFailure() {
        assertEquals("err:high failed", run(EndType.AllSuccess));
        // FailAnyOne resolves with the value the failing item received.
        assertEquals("low;", run(EndType.FailAnyOne));
        // AllSuccess and FailAnyOne both stop at high, so mid is never visited and each run logs
        // only low and high.
        assertEquals(List.of("low", "high", "low", "high"), visited);
    }

    @Test
    public void emptyRegistryResolvesAllButRejectsOne() {
        // With nothing registered, All resolves with the default value, while One rejects with the
        // empty-registry message.
        executor.clear();
        assertEquals("", run(EndType.All));
        assertEquals("err:no executable objects", run(EndType.One));
    }

    @Test
    public void getItemByNameSkipsDisabledItemsAndNullNameFallsBackToType() {
        assertEquals("mid", executor.getItem("mid").name);
        // Lookup by name returns null for a disabled item just as it does for an unknown name.
        assertNull(executor.getItem("off"));
        assertNull(executor.getItem("none"));
        // A GetItemParam with a null name falls back to the type lookup; both return the first
        // enabled item in ChainFlashback order, which is high.
        assertSame(executor.getItem(ExecuteType.ChainFlashback), executor.getItem(new GetItemParam<Item>((String) null)));
        assertEquals("high", executor.getItem(new GetItemParam<Item>((String) null)).name);
    }
}
