/*
 * Drives the ad path of the shared WELREVIOImp singleton under Robolectric. startSdk initializes
 * the SDK once per class and waits until video, interstitial and banner ads are all ready;
 * settleUntil advances the main looper until a condition holds; playParam builds play parameters
 * whose callbacks append event names to a list. Every test calls startSdk first, and the tests
 * that play an ad wait for that type to be ready again, so the next test starts with a loaded ad.
 */
package com.welrevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.welrevio.core.classs.SettingParam;
import com.welrevio.core.executor.SGAdExecutor;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ad jobs with the ad units of welrevioConfig.json. The class runs in a sandbox of its own
 * (the instrumented package only keys it), so the SDK's singletons start fresh here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrevio.admobnextadapter")
public class WELREVIOImpAdTest {
    /**
     * One instance is shared by every test here and by WELREVIOImpAnalyticsTest.
     */
    private static final WELREVIOImp imp = WELREVIOImp.instance;
    /**
     * Null until startSdk first runs, so it also serves as the run-once flag; after that it holds
     * whether any video or interstitial ad was ready before initSdk.
     */
    private static Boolean readyBeforeLoad;

    /** Runs the main looper, with the clock and real time moving on, until done (at most 30 s). */
    static void settleUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 600 rounds of 50 ms give at most 30 s of looper time; on timeout the method just
        // returns, and the caller's assertions report the failure.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            looper.idleFor(Duration.ofMillis(50));
            // The short real sleep gives work on other threads time to post its results between
            // looper rounds.
            Thread.sleep(5);
        }
    }

    /** Starts the SDK once for the class: the app, the game's activity, then initSdk. */
    static void startSdk() throws InterruptedException {
        if (readyBeforeLoad != null) {
            return;
        }
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        // The game's activity is set before initSdk, and the banner test later looks for the
        // banner view in this activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Readiness is read before initSdk, so it shows that nothing was loaded before the SDK
        // started.
        readyBeforeLoad = imp.isReadyAd(SGAdEnum.AdType.Video) || imp.isReadyAd(SGAdEnum.AdType.Inter);
        imp.initSdk(new SettingParam(), null);
        // Setup counts as finished only when all three ad types are ready.
        settleUntil(() -> imp.isReadyAd(SGAdEnum.AdType.Video) && imp.isReadyAd(SGAdEnum.AdType.Inter)
                && imp.isReadyAd(SGAdEnum.AdType.Banner));
    }

    static WELREVIO.PlayAdParam playParam(SGAdEnum.AdType type, List<String> events) {
        WELREVIO.PlayAdParam param = new WELREVIO.PlayAdParam();
        param.adType = type;
        param.adLocation = "test";
        param.onShow = new WELREVIO.SGClosure1<>(args -> events.add("show"));
        param.onReward = new WELREVIO.SGClosure1<>(args -> events.add("reward"));
        param.onClose = new WELREVIO.SGClosure1<>(args -> events.add("close"));
        // The error callback's second argument is an SGError, and its errMsg is recorded.
        param.onError = new WELREVIO.SGClosure2<>(args -> events.add("error " + ((SGError) args[1]).errMsg));
        return param;
    }

    @Test
    public void isReadyAdTurnsTrueOnceTheUnitsHaveLoaded() throws InterruptedException {
        startSdk();
        assertFalse(readyBeforeLoad);
        assertTrue(imp.isReadyAd(SGAdEnum.AdType.Video));
        assertTrue(imp.isReadyAd(SGAdEnum.AdType.Inter));
    }

    @Test
    public void aRewardedVideoShowsRewardsAndCloses() throws InterruptedException {
        startSdk();
        List<String> events = new ArrayList<>();
        imp.playAd(playParam(SGAdEnum.AdType.Video, events));
        // The test also waits for the next video to be ready, so the following tests can play one.
        settleUntil(() -> events.contains("close") && imp.isReadyAd(SGAdEnum.AdType.Video));
        assertEquals(List.of("show", "reward", "close"), events);
        // Preloaded: a new ad is ready after the close.
        assertTrue(imp.isReadyAd(SGAdEnum.AdType.Video));
    }

    @Test
    public void anInterstitialShowsAndCloses() throws InterruptedException {
        startSdk();
        List<String> events = new ArrayList<>();
        imp.playAd(playParam(SGAdEnum.AdType.Inter, events));
        settleUntil(() -> events.contains("close") && imp.isReadyAd(SGAdEnum.AdType.Inter));
        // Any type but Video rewards on show.
        assertEquals(List.of("show", "reward", "close"), events);
    }

    @Test
    public void aBannerStaysUntilTheReturnedCloseIsCalled() throws InterruptedException {
        startSdk();
        List<String> events = new ArrayList<>();
        WELREVIO.PlayAdResult result = imp.playAd(playParam(SGAdEnum.AdType.Banner, events));
        settleUntil(() -> events.contains("show"));
        // A banner does not close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("show", "reward"), events);
        // The banner is loaded at the large anchored adaptive size its view was sized for, 360 dp wide.
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        // The banner's container was added last to the activity's content view, and the banner
        // view is the container's first child.
        View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        // The minimum width is 360 dp converted to pixels and truncated; at a density of 2.0 that
        // is 720.
        assertEquals((int) (360 * banner.getResources().getDisplayMetrics().density), banner.getMinimumWidth());

        // Only the close closure returned by playAd removes the banner.
        result.close.performClosure();
        settleUntil(() -> events.contains("close") && imp.isReadyAd(SGAdEnum.AdType.Banner));
        assertEquals(List.of("show", "reward", "close"), events);
    }

    @Test
    public void theAdCycleListenerHearsLoadShowPaidAndClose() throws InterruptedException {
        startSdk();
        List<String> events = new ArrayList<>();
        WELREVIO.AdCycleListener listener = new WELREVIO.AdCycleListener();
        listener.on_adCycle_startLoad = new WELREVIO.SGClosure1<>(args -> events.add("startLoad"));
        listener.on_adCycle_loadSuccess = new WELREVIO.SGClosure1<>(args -> events.add("loadSuccess"));
        listener.on_adCycle_showSuccess = new WELREVIO.SGClosure1<>(args -> events.add("showSuccess"));
        listener.on_adCycle_adPaid = new WELREVIO.SGClosure1<>(args -> events.add("adPaid " + ((Ad.RevenueValue) args[0]).price));
        listener.on_adCycle_didClosed = new WELREVIO.SGClosure1<>(args -> events.add("didClosed"));
        imp.setAdCycleListener(listener);

        // The interstitial's own callbacks go to a throwaway list; only the listener's events are
        // checked.
        imp.playAd(playParam(SGAdEnum.AdType.Inter, new ArrayList<>()));
        settleUntil(() -> events.contains("loadSuccess"));
        // The listener is removed so ads played by later tests no longer call it.
        SGAdExecutor.removeAdCycle(listener);
        // The ad played here was loaded by startSdk, so no startLoad comes before showSuccess; the
        // last two events come from the reload after the close.
        assertEquals(List.of("showSuccess", "adPaid 0.002", "didClosed", "startLoad", "loadSuccess"), events);
    }
}
