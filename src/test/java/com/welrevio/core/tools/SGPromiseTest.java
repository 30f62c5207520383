/*
 * Specifies how SGPromise behaves: chaining values, carrying a rejection past then steps,
 * recovering, letting the first settlement win, bridging to the game callback, and dispatching
 * async callbacks. The main-looper tests call idle before reading what was recorded, because the
 * callbacks are only checked after queued looper tasks have run.
 */
package com.welrevio.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrevio.core.SGError;
import com.welrevio.core.SGException;
import com.welrevio.core.WELREVIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SGPromiseTest {

    /**
     * Runs every task queued on Robolectric's paused main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thenChainsValuesThroughPlainAndPromiseSteps() {
        List<Object> seen = new ArrayList<>();
        // Traced: 1 becomes 2 in then, then 20 in the promise returned by thenPromise, and
        // whenComplete receives 20 with a null error.
        SGPromise.resolve(1)
                .then(v -> v + 1)
                .thenPromise(v -> SGPromise.resolve(v * 10))
                .whenComplete((v, e) -> seen.add(e == null ? v : e));
        idle();
        assertEquals(List.of(20), seen);
    }

    @Test
    public void rejectionSkipsLaterThensAndReachesCatchAndComplete() {
        List<String> seen = new ArrayList<>();
        // The throw rejects the chain with code E1, so the second then is skipped. catchError sees
        // the error, and whenComplete still receives it with message boom, so catchError does not
        // turn the rejection into a value.
        SGPromise.resolve(1)
                .then(v -> {
                    throw new SGException("E1", "boom");
                })
                .then(v -> {
                    seen.add("then");
                    return v;
                })
                .catchError(e -> seen.add("catch:" + e.code))
                .whenComplete((v, e) -> seen.add("complete:" + e.getMessage()));
        idle();
        assertEquals(List.of("catch:E1", "complete:boom"), seen);
    }

    @Test
    public void recoverTurnsAnErrorIntoAValue() {
        List<Object> seen = new ArrayList<>();
        // The explicit type argument makes this a String promise, so recover can return a String.
        SGPromise.<String>reject(new SGException("lost"))
                .recover(e -> "back:" + e.getMessage())
                .whenSuccess(seen::add);
        idle();
        assertEquals(List.of("back:lost"), seen);
    }

    @Test
    public void firstSettlementWins() {
        // Settles synchronously, so no looper run is needed. The later reject and resolve calls
        // are ignored once the promise is Fulfilled with "a".
        SGPromise<String> promise = new SGPromise<>();
        promise.resolveValue("a");
        promise.rejectException(new SGException("late"));
        promise.resolveValue("b");
        assertEquals(SGPromise.State.Fulfilled, promise.getState());
        assertEquals("a", promise.getResult());
        assertNull(promise.getException());
    }

    @Test
    public void gameCallbackGetsFailWithTheErrorOrSuccess() {
        List<Object> seen = new ArrayList<>();
        WELREVIO.SGCallBack back = new WELREVIO.SGCallBack();
        back.success = new WELREVIO.SGClosure(args -> seen.add("success"));
        // The fail closure receives an SGError as its first argument, which carries the
        // rejection's code and message.
        back.fail = new WELREVIO.SGClosure1<>(args -> seen.add(((SGError) args[0]).code + ":" + ((SGError) args[0]).errMsg));
        SGPromise.reject(new SGException("1002", "down")).whenComplete(back);
        SGPromise.resolve("x").whenComplete(back);
        idle();
        // The rejected promise completes first, so its fail entry comes before the success entry.
        assertEquals(List.of("1002:down", "success"), seen);
    }

    @Test
    public void asyncCallbacksBeyondTheBusyPoolAllRun() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch ran = new CountDownLatch(200);
        SGPromise<String> promise = new SGPromise<>();
        // Each of the 200 callbacks blocks on gate, which opens only after resolveValue returns.
        // So resolveValue must hand the callbacks off without waiting on them, and every one must
        // still run within 5 seconds.
        for (int i = 0; i < 200; i++) {
            promise.whenCompleteAsync((v, e) -> {
                try {
                    gate.await();
                } catch (InterruptedException ignored) {
                }
                ran.countDown();
            });
        }
        // The finally block opens the gate even if resolveValue throws, so no worker thread is
        // left blocked.
        try {
            promise.resolveValue("x");
        } finally {
            gate.countDown();
        }
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
