// Stand-in for the LormeTix ad SDK interface com.lormetix.adn.ads.appopen.AppOpenAdListener: load and show events of an app-open ad.
package com.lormetix.adn.ads.appopen;

import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public interface AppOpenAdListener {
    void onAdLoaded(LormeTixAd ad);
    void onAdFailed(LormeTixAdError error);
    void onAdShowFailed(LormeTixAd ad, LormeTixAdError error);
    void onAdImpression(LormeTixAd ad);
    void onAdClicked(LormeTixAd ad);
    void onAdDismissed(LormeTixAd ad);
}
