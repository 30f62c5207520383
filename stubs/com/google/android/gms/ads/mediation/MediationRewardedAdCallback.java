// Stand-in for the Google Mobile Ads interface com.google.android.gms.ads.mediation.MediationRewardedAdCallback.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);
    void onAdFailedToShow(String error);
    void onVideoStart();
    void onVideoComplete();
    void onUserEarnedReward();
    void onUserEarnedReward(RewardItem rewardItem);
}
