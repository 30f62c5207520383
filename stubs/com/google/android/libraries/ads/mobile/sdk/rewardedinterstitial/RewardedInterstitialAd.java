// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): a loaded rewarded interstitial ad, shown as the stand-in's
// plain full-screen dialog (see common.StandIn).
package com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;
import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;

public class RewardedInterstitialAd implements Ad {
    private final String adUnitId;
    private final ResponseInfo responseInfo = StandIn.responseInfo();
    private RewardedInterstitialAdEventCallback adEventCallback;

    RewardedInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(AdRequest request, AdLoadCallback<RewardedInterstitialAd> callback) {
        StandIn.load(request.getAdUnitId(), RewardedInterstitialAd::new, callback);
    }

    public RewardedInterstitialAdEventCallback getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(RewardedInterstitialAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The reward is always 1 of type "reward" in this stub, while the SDK grants the amount
        // and type set up for the ad unit.
        StandIn.showFullScreen(activity, "Test rewarded interstitial ad\n" + adUnitId, this::getAdEventCallback,
                () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
