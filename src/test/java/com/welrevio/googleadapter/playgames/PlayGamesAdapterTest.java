/*
 * Starts the Play Games adapter and checks that checkRewardDelivery is rejected with Play
 * Billing's BILLING_UNAVAILABLE code.
 */
package com.welrevio.googleadapter.playgames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.SGPlayGamesExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Play Games rewards come as Play Billing purchases; there is no Play Store here. The instrumented
 * package only keys a sandbox of its own for the plug-in tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrevio.googleadapter")
public class PlayGamesAdapterTest {

    @Test
    public void rewardDeliveryFailsWhileBillingIsUnavailable() throws InterruptedException {
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        new PlayGamesAdapter().startWork();
        List<String> results = new ArrayList<>();

        SGPlayGamesExecutor.checkRewardDelivery().whenComplete((rewards, err) ->
                results.add(err == null ? "rewards " + rewards.length : "error " + err.code));
        // Runs at most 200 rounds, each advancing the looper clock by 50 ms and sleeping 5 ms of
        // real time so background work can post back. The loop stops as soon as a result is
        // recorded.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }

        // Exactly one outcome, an error, is expected. Comparing the whole list means a success
        // entry or a second callback also fails the test.
        assertEquals(List.of("error " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), results);
    }
}
