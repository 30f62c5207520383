/*
 * Tests rewardAdcustomEvent, which reads its ad unit from the "parameter" server key as a plain
 * string. The load helper builds the configuration and returns the recorder without idling any
 * looper, so every load result and show event these tests expect happens within the calls
 * themselves. The tests cover a full show, a failed show, a missing parameter and the two version
 * strings.
 */
package com.melnotro.tenants.customevent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.lormetix.MediationRecorder;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class rewardAdcustomEventTest {
    private final rewardAdcustomEvent adapter = new rewardAdcustomEvent();

    /**
     * Nothing is idled after the load, so a test sees only the events the adapter reports before
     * loadRewardedAd returns.
     */
    private MediationRecorder<MediationRewardedAd, MediationRewardedAdCallback> load(Bundle serverParameters) {
        MediationRecorder<MediationRewardedAd, MediationRewardedAdCallback> google = new MediationRecorder<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(RuntimeEnvironment.getApplication(), serverParameters, null), google);
        return google;
    }

    @Test
    public void loadsAndShowsARewardedAd() {
        Bundle serverParameters = new Bundle();
        // Unlike the LormeTix tests, the parameter is a bare unit name, not JSON.
        serverParameters.putString("parameter", "unit-1");
        MediationRecorder<MediationRewardedAd, MediationRewardedAdCallback> google = load(serverParameters);
        google.ad.showAd(Robolectric.buildActivity(Activity.class).get());

        // The complete rewarded sequence, with the video start and completion around the
        // impression and a reward of 1 "coins".
        assertEquals(List.of("loaded", "opened", "video start", "impression", "reward 1 coins", "video complete", "closed"),
                google.events);
    }

    @Test
    public void aFailedShowIsReported() {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", "unit-1");
        MediationRecorder<MediationRewardedAd, MediationRewardedAdCallback> google = load(serverParameters);
        Activity finishing = Robolectric.buildActivity(Activity.class).get();
        // A finishing activity cannot show the ad, so showAd reports a show failure with code 1
        // and nothing else.
        finishing.finish();
        google.ad.showAd(finishing);

        assertEquals(List.of("loaded", "show failed 1"), google.events);
    }

    @Test
    public void loadWithoutParameterReportsFailure() {
        // With no "parameter" key the load fails with code 1 and no ad is handed over.
        assertEquals(List.of("failed 1"), load(new Bundle()).events);
    }

    @Test
    public void versionsAreParsed() {
        // The SDK version string and the adapter version string differ.
        assertEquals("23.6.0", adapter.getSDKVersionInfo().toString());
        assertEquals("1.2.300", adapter.getVersionInfo().toString());
    }
}
