package com.google.ads.mediation.lormetix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.lormetix.adn.ads.LormeTixAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LormeTixCustomEventErrorTest {

    @Test
    public void sdkErrorKeepsCodeAndMessageUnderSdkDomain() {
        AdError error = LormeTixCustomEventError.createLormeTixSdkError(new LormeTixAdError(2001, "placement id is empty"));

        assertEquals("com.lormetix.adn 2001: placement id is empty", error.toString());
    }

    @Test
    public void initFailureReachesTheLoadAsCode104() {
        MediationRecorder<MediationRewardedAd, MediationRewardedAdCallback> google = new MediationRecorder<>();
        new LormeTixCustomEvent().loadRewardedAd(new MediationRewardedAdConfiguration(
                null, LormeTixCustomEventTest.server("{\"ad_unit_id\":\"unit-1\"}"), null), google);
        shadowOf(getMainLooper()).idle();

        assertEquals("com.google.ads.mediation.lormetix 104: context is null.", google.error.toString());
    }
}
