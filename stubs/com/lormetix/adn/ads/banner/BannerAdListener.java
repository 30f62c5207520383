// Stand-in for the LormeTix ad SDK interface com.lormetix.adn.ads.banner.BannerAdListener: load and display events of a banner.
package com.lormetix.adn.ads.banner;

import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public interface BannerAdListener {
    void onAdLoaded(LormeTixAd ad);
    void onAdFailed(LormeTixAdError error);
    void onAdImpression(LormeTixAd ad);
    void onAdClicked(LormeTixAd ad);
    void onAdDismissed(LormeTixAd ad);
}
