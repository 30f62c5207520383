/*
 * Checks how SGTimer handles errors and cancellation. An async interval keeps firing after its
 * task throws, and clearTimer still cancels a timeout whose runnable is already queued on the main
 * looper.
 */
package com.welrevio.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SGTimerTest {

    @Test
    public void asyncIntervalGoesOnAfterAThrow() throws Exception {
        CountDownLatch runs = new CountDownLatch(2);
        // Uses a delay of 0 and a period of 10. The latch needs two runs, so the first throw must
        // not end the interval.
        String tag = SGTimer.setIntervalAsync(() -> {
            runs.countDown();
            throw new IllegalStateException("once");
        }, 0, 10);
        try {
            assertTrue(runs.await(2, TimeUnit.SECONDS));
        } finally {
            // Clearing in finally stops the interval even when the wait times out.
            SGTimer.clearTimer(tag);
        }
    }

    @Test
    public void clearAfterTheTimeoutFiredStillCancelsIt() throws Exception {
        AtomicInteger ran = new AtomicInteger();
        String tag = SGTimer.setTimeout(ran::incrementAndGet, 0);
        // Waits until the timer has posted its runnable to the main looper.
        long end = System.currentTimeMillis() + 2000;
        // Gives up after 2 seconds, in which case the check below runs on whatever state the
        // looper is in.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Clears the timer after its runnable is queued but before the looper runs it, so a count
        // of 0 shows the queued task is cancelled or skipped.
        SGTimer.clearTimer(tag);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ran.get());
    }
}
