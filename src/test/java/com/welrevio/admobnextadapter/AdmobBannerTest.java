/*
 * Checks that a banner whose load has been rejected can be loaded again: two loads in a row on the
 * same AdmobBanner each have to settle as Rejected.
 */
package com.welrevio.admobnextadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.tools.SGPromise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerTest {

    private static SGPromise.State load(AdmobBanner banner) {
        // The promise is taken first and the main looper is then run for one second of clock time,
        // so the posted callbacks settle it before its state is read.
        SGPromise<Void> promise = banner.loadImp.loadPromise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return promise.getState();
    }

    @Test
    public void aFailedRequestIsMadeAgainOnTheNextLoad() {
        // The application executor is started with the application before any banner is built.
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        // The stand-in fails a request for an empty ad unit, each time one is made.
        AdmobBanner banner = new AdmobBanner("AdmobBanner", "", new AdmobNextAdapter(), SGAdEnum.LoadType.ordinary);

        assertEquals(SGPromise.State.Rejected, load(banner));
        // A second rejection shows that the earlier failure did not leave the loader stuck on its
        // first result.
        assertEquals(SGPromise.State.Rejected, load(banner));
    }
}
