// Stand-in for the LormeTix ad SDK interface com.lormetix.adn.ads.nativead.NativeAdListener: load and show events of a native ad.
package com.lormetix.adn.ads.nativead;

import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public interface NativeAdListener {
    void onAdLoaded(LormeTixAd ad);
    void onAdFailed(LormeTixAdError error);
    void onAdShowFailed(LormeTixAd ad, LormeTixAdError error);
    void onAdImpression(LormeTixAd ad);
    void onAdClicked(LormeTixAd ad);
    void onAdDismissed(LormeTixAd ad);
}
