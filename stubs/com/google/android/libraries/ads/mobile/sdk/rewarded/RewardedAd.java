// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): a loaded rewarded ad, shown as the stand-in's
// plain full-screen dialog (see common.StandIn).
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public class RewardedAd implements Ad {
    private final String adUnitId;
    private final ResponseInfo responseInfo = StandIn.responseInfo();
    private RewardedAdEventCallback adEventCallback;

    RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(AdRequest request, AdLoadCallback<RewardedAd> callback) {
        StandIn.load(request.getAdUnitId(), RewardedAd::new, callback);
    }

    public RewardedAdEventCallback getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(RewardedAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Every reward here is 1 of type "reward"; the SDK grants the amount and type configured
        // for the ad unit.
        StandIn.showFullScreen(activity, "Test rewarded ad\n" + adUnitId, this::getAdEventCallback,
                () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
