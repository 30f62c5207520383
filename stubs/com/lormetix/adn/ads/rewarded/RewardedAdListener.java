// Stand-in for the LormeTix ad SDK interface com.lormetix.adn.ads.rewarded.RewardedAdListener: load, show and reward events of a rewarded ad.
package com.lormetix.adn.ads.rewarded;

import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public interface RewardedAdListener {
    void onAdLoaded(LormeTixAd ad);
    void onAdFailed(LormeTixAdError error);
    void onAdShowFailed(LormeTixAd ad, LormeTixAdError error);
    void onUserEarnedReward(LormeTixAd ad, RewardItem rewardItem);
    void onAdImpression(LormeTixAd ad);
    void onAdClicked(LormeTixAd ad);
    void onAdDismissed(LormeTixAd ad);
}
