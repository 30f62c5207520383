/*
 * Drives SoltaLinNextGenAdapter through the mediation load entry points, with one test per ad
 * format. For each load and show it checks the events reported to a MediationRecorder. Each load
 * takes its ad unit from the server bundle, and then the main looper is advanced so the adapter's
 * queued callbacks run. Shows go through the ad the recorder received, and are followed by another
 * looper run where the test needs one. The assertions read the recorder's events, ad and error
 * fields.
 */
package net.soltalin.sdk.adapter.nextgen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.lormetix.MediationRecorder;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoltaLinNextGenAdapterTest {
    /**
     * JUnit creates a new test instance for each method, so each test gets its own adapter and
     * context reference.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SoltaLinNextGenAdapter adapter = new SoltaLinNextGenAdapter();

    /**
     * The adapter reads the ad unit from the "parameter" key of the server bundle.
     * loadWithoutParameterHasNoConfig covers a bundle without that key.
     */
    private static Bundle server(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    /**
     * Advances the paused main looper by one second of fake time, which runs delayed tasks as well
     * as immediate ones.
     */
    private static void runMainLooper() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds a created, started and resumed Activity for show calls that need one.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializeSucceedsAndReportsVersions() {
        MediationRecorder<Object, Object> google = new MediationRecorder<>();
        // There is no looper run here, so the initialized event must already be recorded when
        // initialize returns.
        adapter.initialize(context, google, Collections.emptyList());

        assertEquals(List.of("initialized"), google.events);
        assertEquals("1.0.2", adapter.getVersionInfo().toString());
        assertEquals("1.0.0", adapter.getSDKVersionInfo().toString());
    }

    @Test
    public void rewardedLoadsAndShowsWithReward() {
        MediationRecorder<MediationRewardedAd, MediationRewardedAdCallback> google = new MediationRecorder<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, server("unit-1"), null), google);
        runMainLooper();
        google.ad.showAd(activity());
        runMainLooper();

        // Expects one impression, then video complete and a reward of amount 1 and type "reward",
        // all before closed. There is no video start event for this format.
        assertEquals(List.of("loaded", "opened", "impression", "video complete", "reward 1 reward", "closed"), google.events);
    }

    @Test
    public void rewardedInterstitialLoadsAndShowsWithOneImpression() {
        MediationRecorder<MediationRewardedAd, MediationRewardedAdCallback> google = new MediationRecorder<>();
        adapter.loadRewardedInterstitialAd(new MediationRewardedAdConfiguration(context, server("unit-1"), null), google);
        runMainLooper();
        google.ad.showAd(activity());
        runMainLooper();

        // Unlike the plain rewarded ad, this format reports video start before its single
        // impression.
        assertEquals(List.of("loaded", "opened", "video start", "impression", "video complete", "reward 1 reward", "closed"),
                google.events);
    }

    @Test
    public void interstitialLoadsAndShows() {
        MediationRecorder<MediationInterstitialAd, MediationInterstitialAdCallback> google = new MediationRecorder<>();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, server("unit-1"), null), google);
        runMainLooper();
        google.ad.showAd(activity());
        runMainLooper();

        assertEquals(List.of("loaded", "opened", "impression", "closed"), google.events);
    }

    @Test
    public void appOpenShowWithoutActivityFails() {
        MediationRecorder<MediationAppOpenAd, MediationAppOpenAdCallback> google = new MediationRecorder<>();
        adapter.loadAppOpenAd(new MediationAppOpenAdConfiguration(context, server("unit-1"), null), google);
        runMainLooper();
        // The Application context is not an Activity, so show fails with code 102 straight away.
        // No looper run is needed and no opened event appears.
        google.ad.showAd(context);

        assertEquals(List.of("loaded", "show failed 102"), google.events);
    }

    @Test
    public void bannerLoadsItsView() {
        MediationRecorder<MediationBannerAd, MediationBannerAdCallback> google = new MediationRecorder<>();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(context, server("unit-1"), null, new AdSize(320, 50)), google);
        runMainLooper();

        // The banner reports its impression right after loading, without any show call.
        assertEquals(List.of("loaded", "impression"), google.events);
        assertTrue(google.ad.getView() instanceof AdView);
    }

    @Test
    public void nativeLoadsItsAssets() {
        MediationRecorder<UnifiedNativeAdMapper, MediationNativeAdCallback> google = new MediationRecorder<>();
        adapter.loadNativeAd(new MediationNativeAdConfiguration(context, server("unit-1"), null), google);
        runMainLooper();

        assertEquals(List.of("loaded"), google.events);
        // The headline is fixed, while the body echoes the ad unit passed as the parameter.
        assertEquals("Test native ad", google.ad.getHeadline());
        assertEquals("unit-1", google.ad.getBody());
    }

    @Test
    public void nativeBindsAgainAfterItsViewWasUntracked() {
        MediationRecorder<UnifiedNativeAdMapper, MediationNativeAdCallback> google = new MediationRecorder<>();
        adapter.loadNativeAd(new MediationNativeAdConfiguration(context, server("unit-1"), null), google);
        runMainLooper();
        List<NativeAd> bound = new ArrayList<>();
        NativeAdView row = new NativeAdView(context) {
            @Override
            public void registerNativeAd(NativeAd nativeAd, MediaView mediaView) {
                bound.add(nativeAd);
            }
        };
        // trackViews binds the ad to the row through registerNativeAd. After untrackView, the same
        // row must bind again, so two bindings are recorded.
        google.ad.trackViews(row, Collections.emptyMap(), Collections.emptyMap());
        google.ad.untrackView(row);
        google.ad.trackViews(row, Collections.emptyMap(), Collections.emptyMap());

        assertEquals(2, bound.size());
    }

    @Test
    public void loadWithoutParameterHasNoConfig() {
        MediationRecorder<MediationInterstitialAd, MediationInterstitialAdCallback> google = new MediationRecorder<>();
        // An empty bundle has no parameter, so the load fails with code 101 under the adapter's
        // error domain and no loaded event is recorded.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, new Bundle(), null), google);
        runMainLooper();

        assertEquals(List.of("failed 101"), google.events);
        assertEquals(SoltaLinNextGenAdapter.ERROR_DOMAIN, google.error.getDomain());
    }
}
