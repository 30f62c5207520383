/*
 * Drives LormeTixCustomEvent through every format with a MediationRecorder as Google's side. Each
 * test loads, idles the main looper so the posted SDK callbacks run, and then shows or tracks the
 * ad where the format has a show step. It ends by comparing the exact order of reported events.
 * Full-screen ads show a dialog, and a test dismisses it to get "closed". Failures found before
 * any SDK call are reported at once, so those tests assert without idling.
 */
package com.google.ads.mediation.lormetix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.lormetix.adn.ads.banner.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LormeTixCustomEventTest {
    /**
     * The JSON that the adapter reads from the "parameter" server key; it needs app_id to
     * initialize and ad_unit_id to load.
     */
    private static final String PARAMETER = "{\"app_id\":\"app-1\",\"ad_unit_id\":\"unit-1\"}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final LormeTixCustomEvent adapter = new LormeTixCustomEvent();

    /**
     * Builds the server Bundle that holds the JSON under "parameter"; LormeTixCustomEventErrorTest
     * uses it too.
     */
    static Bundle server(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    @Test
    public void initializeStartsTheSdkAndReportsVersions() {
        MediationRecorder<Object, Object> google = new MediationRecorder<>();
        adapter.initialize(context, google, Collections.singletonList(new MediationConfiguration(server(PARAMETER))));
        // Initialization succeeds through a posted callback, so "initialized" appears only after
        // the looper runs.
        shadowOf(getMainLooper()).idle();

        assertEquals(List.of("initialized"), google.events);
        // The adapter's version and the SDK's version are reported separately and differ here:
        // 2.5.100 against 2.5.1.
        assertEquals("2.5.100", adapter.getVersionInfo().toString());
        assertEquals("2.5.1", adapter.getSDKVersionInfo().toString());
    }

    @Test
    public void initializeWithoutAppIdFails() {
        MediationRecorder<Object, Object> google = new MediationRecorder<>();
        // "{}" has no app_id, so the failure is reported before returning, with no looper idle
        // needed, and no "initialized" event is recorded.
        adapter.initialize(context, google, Collections.singletonList(new MediationConfiguration(server("{}"))));

        assertEquals(List.of("init failed: Failed to initialize LormeTix SDK: missing or empty app_id."), google.events);
    }

    @Test
    public void rewardedLoadsAndShowsWithReward() {
        MediationRecorder<MediationRewardedAd, MediationRewardedAdCallback> google = new MediationRecorder<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, server(PARAMETER), null), google);
        shadowOf(getMainLooper()).idle();
        google.ad.showAd(Robolectric.buildActivity(Activity.class).get());
        // Dismissing the ad's dialog is what ends the show; the idle after it lets the posted
        // close callback record "closed".
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();

        // The rewarded ad reports "opened" before "impression", and the reward arrives before
        // "closed".
        assertEquals(List.of("loaded", "opened", "impression", "reward", "closed"), google.events);
    }

    @Test
    public void interstitialLoadsAndShows() {
        MediationRecorder<MediationInterstitialAd, MediationInterstitialAdCallback> google = new MediationRecorder<>();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, server(PARAMETER), null), google);
        shadowOf(getMainLooper()).idle();
        google.ad.showAd(Robolectric.buildActivity(Activity.class).get());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();

        // The interstitial reports "impression" before "opened", the reverse of the rewarded
        // order.
        assertEquals(List.of("loaded", "impression", "opened", "closed"), google.events);
    }

    @Test
    public void appOpenLoadsAndShowsWithoutActivity() {
        MediationRecorder<MediationAppOpenAd, MediationAppOpenAdCallback> google = new MediationRecorder<>();
        adapter.loadAppOpenAd(new MediationAppOpenAdConfiguration(context, server(PARAMETER), null), google);
        shadowOf(getMainLooper()).idle();
        // The app-open ad is shown with the application context and no activity, and every event
        // arrives during showAd without any dialog to dismiss.
        google.ad.showAd(context);

        assertEquals(List.of("loaded", "impression", "opened", "closed"), google.events);
    }

    @Test
    public void bannerLoadsItsView() {
        MediationRecorder<MediationBannerAd, MediationBannerAdCallback> google = new MediationRecorder<>();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(context, server(PARAMETER), null, new AdSize(320, 50)), google);
        shadowOf(getMainLooper()).idle();

        assertEquals(List.of("loaded"), google.events);
        // The banner's view is the SDK's own AdView, handed over unwrapped.
        assertTrue(google.ad.getView() instanceof AdView);
    }

    @Test
    public void nativeLoadsAMapperThatTracksItsView() {
        MediationRecorder<NativeAdMapper, MediationNativeAdCallback> google = new MediationRecorder<>();
        adapter.loadNativeAdMapper(new MediationNativeAdConfiguration(context, server(PARAMETER), null), google);
        shadowOf(getMainLooper()).idle();
        // setup() takes the activity through its lifecycle so the container is attached and can
        // take clicks.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // trackViews gives the container its first child, and the click below lands on that child.
        google.ad.trackViews(container, Collections.emptyMap(), Collections.emptyMap());
        container.getChildAt(0).performClick();
        // Untracking the view is what reports "closed" for a native ad.
        google.ad.untrackView(container);

        assertEquals(List.of("loaded", "impression", "clicked", "closed"), google.events);
    }

    @Test
    public void loadWithoutAdUnitIdFailsAtOnce() {
        MediationRecorder<MediationInterstitialAd, MediationInterstitialAdCallback> google = new MediationRecorder<>();
        // The parameter has an app_id but no ad_unit_id, so the load fails with code 101 before
        // any SDK work and needs no idle.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, server("{\"app_id\":\"app-1\"}"), null), google);

        assertEquals(List.of("failed 101"), google.events);
    }
}
