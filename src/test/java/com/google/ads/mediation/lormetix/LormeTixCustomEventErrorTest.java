/*
 * Checks how the adapter's failures reach Google's callbacks. An SDK error keeps its own domain,
 * code and message. A load that fails with no SDK error becomes code 102. A native show failure
 * after a successful load reports nothing more. An initialization failure turns into code 104 on
 * the load. Each test hands a MediationRecorder in as the load callback and compares what it
 * recorded. Tests whose work is posted to the main looper idle it before they assert, and the
 * server parameters come from LormeTixCustomEventTest.server.
 */
package com.google.ads.mediation.lormetix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.lormetix.adn.ads.LormeTixAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LormeTixCustomEventErrorTest {

    @Test
    public void sdkErrorKeepsCodeAndMessageUnderSdkDomain() {
        AdError error = LormeTixCustomEventError.createLormeTixSdkError(new LormeTixAdError(2001, "placement id is empty"));

        // The SDK error's code 2001 and its message pass through unchanged, under the SDK's domain
        // rather than the adapter's.
        assertEquals("com.lormetix.adn 2001: placement id is empty", error.toString());
    }

    @Test
    public void aLoadFailingWithNoSdkErrorReachesMediationAsNoAd() {
        MediationRecorder<MediationInterstitialAd, MediationInterstitialAdCallback> google = new MediationRecorder<>();
        // The loader is never asked to load; onAdFailed is called on it directly, with null
        // standing for an SDK that reports no error.
        new LormeTixInterstitialCustomEventLoader(new MediationInterstitialAdConfiguration(
                RuntimeEnvironment.getApplication(), LormeTixCustomEventTest.server("{\"ad_unit_id\":\"unit-1\"}"), null), google)
                .onAdFailed(null);

        // The null error maps to the adapter's code 102, which the recorder writes as "failed
        // 102".
        assertEquals(List.of("failed 102"), google.events);
    }

    @Test
    public void aNativeShowFailureAfterTheLoadIsNoSecondLoadResult() {
        Context context = RuntimeEnvironment.getApplication();
        MediationRecorder<NativeAdMapper, MediationNativeAdCallback> google = new MediationRecorder<>();
        LormeTixNativeCustomEventLoader loader = new LormeTixNativeCustomEventLoader(new MediationNativeAdConfiguration(
                context, LormeTixCustomEventTest.server("{\"app_id\":\"app-1\",\"ad_unit_id\":\"unit-1\"}"), null), google);
        loader.loadAd();
        // Runs the posted load callbacks, so "loaded" is recorded before the show failure happens.
        shadowOf(getMainLooper()).idle();
        loader.onAdShowFailed(null, new LormeTixAdError(3001, "show failed"));

        // The show failure adds neither a "failed" nor a "show failed" event, so the load's single
        // result stays the only one.
        assertEquals(List.of("loaded"), google.events);
    }

    @Test
    public void initFailureReachesTheLoadAsCode104() {
        MediationRecorder<MediationRewardedAd, MediationRewardedAdCallback> google = new MediationRecorder<>();
        new LormeTixCustomEvent().loadRewardedAd(new MediationRewardedAdConfiguration(
                null, LormeTixCustomEventTest.server("{\"ad_unit_id\":\"unit-1\"}"), null), google);
        shadowOf(getMainLooper()).idle();

        // google.error keeps the whole AdError, so the domain, the code 104 and the message are
        // all checked.
        assertEquals("com.google.ads.mediation.lormetix 104: context is null.", google.error.toString());
    }
}
