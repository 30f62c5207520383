/*
 * Drives the SDK's ad and CMP paths with no consent plug-in and a trimmed ad config. startSdk runs
 * its body once per class, behind a static flag: it removes the video and banner unit lists and
 * rebuilds the interstitial list as an empty id followed by the first configured id. It then
 * merges that config and waits until an interstitial is ready. All tests share that one
 * initialized singleton, so each registers and removes its own listeners or handles to leave the
 * shared executors as it found them.
 */
package com.welrevio.core;

import static com.welrevio.core.WELREVIOImpAdTest.playParam;
import static com.welrevio.core.WELREVIOImpAdTest.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.welrevio.core.classs.Cmp;
import com.welrevio.core.classs.SettingParam;
import com.welrevio.core.executor.SGAdExecutor;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.SGCMPExecutor;
import com.welrevio.core.executor.SGConfigExecutor;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.tools.SGPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No CMP plug-in, and ad units missing or failing: the config keeps only two interstitial units,
 * the first with an empty id. The class runs in a sandbox of its own (the instrumented package
 * only keys it), so the SDK's singletons start fresh here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrevio.core.classs")
public class WELREVIOImpFallbackTest {
    /**
     * The SDK singleton; every test of the class acts on this one instance, so its state carries
     * over from test to test.
     */
    private static final WELREVIOImp imp = WELREVIOImp.instance;
    private static boolean started = false;

    @Before
    public void startSdk() throws InterruptedException {
        if (started) {
            return;
        }
        started = true;
        // The application-level executors start before any config is read, and
        // UnityPlayer.currentActivity then gives the SDK a live activity to work with.
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        JsonObject config = imp.getLocalConfigData();
        config.remove("AdmobVideo");
        config.remove("AdmobBanner");
        // The new interstitial list holds an empty id first and the local config's first id
        // second. With the removals above, Video has no unit at all, which aTypeWithNoUnitFails
        // relies on, and Inter has to fall past the empty id, which the fallback test relies on.
        JsonArray units = new JsonArray();
        units.add("");
        // Read before the add below replaces the array.
        units.add(config.getAsJsonArray("AdmobInter").get(0));
        config.add("AdmobInter", units);
        // Merged ahead of initSdk so the SDK starts with the trimmed lists.
        imp.updateMergeConfigData(config);
        imp.initSdk(new SettingParam(), null);
        // Blocks until an interstitial has loaded, so the ad tests below do not race the loading.
        settleUntil(() -> imp.isReadyAd(SGAdEnum.AdType.Inter));
    }

    @Test
    public void withoutACmpPlugInTheAuthorityAsksForNoConsent() {
        // Authorities are compared by their string forms rather than by reference.
        assertEquals(new Cmp.Authority(false).toString(), imp.cmp_authority().toString());
    }

    @Test
    public void resetSettingWithoutACmpPlugInKeepsTheAuthorityAndTellsNoListener() throws InterruptedException {
        List<Cmp.Authority> told = new ArrayList<>();
        SGCMPExecutor.Listener listener = told::add;
        SGCMPExecutor.registerListener(listener);
        imp.cmp_resetSetting();
        // The reset waits for the modules to load, as initModules's callback does, which comes after it.
        List<String> loaded = new ArrayList<>();
        WELREVIO.SGCallBack back = new WELREVIO.SGCallBack();
        back.success = new WELREVIO.SGClosure(args -> loaded.add("loaded"));
        // initModules supplies the callback the reset waits for; the one-second idle afterwards
        // lets any listener call posted by the reset reach the main looper before anything is
        // counted.
        imp.initModules(back);
        settleUntil(() -> !loaded.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SGCMPExecutor.removeListener(listener);
        assertEquals(List.of("loaded"), loaded);
        // Only the call a listener gets on registering.
        assertEquals(1, told.size());
        assertEquals(new Cmp.Authority(false).toString(), imp.cmp_authority().toString());
    }

    @Test
    public void aResetAnsweredWithNoAuthorityKeepsTheCurrentOneWithoutAnError() throws InterruptedException {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // A handle that answers both its first and its revised authority with null, modelling a
        // CMP that responds to the reset with no authority.
        SGCMPExecutor.Handle handle = new SGCMPExecutor.Handle() {
            @Override
            public SGPromise<Cmp.Authority> initCMPAuthority() {
                return SGPromise.resolve(null);
            }

            @Override
            public SGPromise<Cmp.Authority> reviseCMPAuthority(Activity activity) {
                asked.add("revise");
                return SGPromise.resolve(null);
            }
        };
        SGCMPExecutor.registerHandle(handle);
        // Cleared so the assertion below sees only the SGPromise log lines written during this
        // reset.
        ShadowLog.clear();
        SGCMPExecutor.resetCMPSetting(UnityPlayer.currentActivity);
        // Waits until reviseCMPAuthority has been called, then idles a second more so the null
        // answer is fully handled before the checks.
        settleUntil(() -> !asked.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Removed before the assertions, so a failing assertion cannot leave the handle registered
        // on the shared executor.
        SGCMPExecutor.removeHandle(handle);
        assertEquals(List.of("revise"), asked);
        // No SGPromise log lines means the null answer was not turned into an error.
        assertEquals(List.of(), ShadowLog.getLogsForTag("SGPromise"));
        assertEquals(new Cmp.Authority(false).toString(), imp.cmp_authority().toString());
    }

    @Test
    public void forgetMeReachesTheCmpListeners() throws InterruptedException {
        List<String> told = new ArrayList<>();
        SGCMPExecutor.Listener listener = new SGCMPExecutor.Listener() {
            @Override
            public void onCMPAuthorityDidChange(Cmp.Authority authority) {
            }

            @Override
            public void onCMPForgetMe() {
                told.add("forgetMe");
            }
        };
        SGCMPExecutor.registerListener(listener);
        imp.cmp_forgetMe();
        settleUntil(() -> !told.isEmpty());
        SGCMPExecutor.removeListener(listener);
        assertEquals(List.of("forgetMe"), told);
    }

    @Test
    public void aTypeWithNoUnitFails() throws InterruptedException {
        List<String> events = new ArrayList<>();
        imp.playAd(playParam(SGAdEnum.AdType.Video, events));
        settleUntil(() -> !events.isEmpty());
        // Video has no unit after startSdk, so playAd reports an error; the expected text is built
        // from an SGError in the same way, so it follows SGError's string form.
        assertEquals(List.of("error " + new SGError("no adObj")), events);
    }

    @Test
    public void aUnitThatFailsToLoadFallsBackToTheNextOne() throws InterruptedException {
        List<String> requested = new ArrayList<>();
        WELREVIO.AdCycleListener listener = new WELREVIO.AdCycleListener();
        // Records the arg of each user request, one per unit tried.
        listener.on_adCycle_userRequest = new WELREVIO.SGClosure1<>(args -> requested.add(((Ad.RequestValue) args[0]).arg));
        imp.setAdCycleListener(listener);
        List<String> events = new ArrayList<>();
        imp.playAd(playParam(SGAdEnum.AdType.Inter, events));
        settleUntil(() -> events.contains("close"));
        SGAdExecutor.removeAdCycle(listener);
        // The first request goes to the empty id; it fails, a second request follows for the next
        // unit, and that makes two in total.
        assertEquals("", requested.get(0));
        assertEquals(2, requested.size());
        assertEquals(List.of("show", "reward", "close"), events);
    }
}
