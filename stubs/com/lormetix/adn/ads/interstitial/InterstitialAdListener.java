// Stand-in for the LormeTix ad SDK interface com.lormetix.adn.ads.interstitial.InterstitialAdListener: load and show events of an interstitial.
package com.lormetix.adn.ads.interstitial;

import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public interface InterstitialAdListener {
    void onAdLoaded(LormeTixAd ad);
    void onAdFailed(LormeTixAdError error);
    void onAdShowFailed(LormeTixAd ad, LormeTixAdError error);
    void onAdImpression(LormeTixAd ad);
    void onAdClicked(LormeTixAd ad);
    void onAdDismissed(LormeTixAd ad);
}
