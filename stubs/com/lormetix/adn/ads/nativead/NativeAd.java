// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.nativead.NativeAd. No real ads: a load with a
// placement id succeeds at once (an empty one fails).
package com.lormetix.adn.ads.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public class NativeAd implements LormeTixAd {
    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(AdConfig config, NativeAdListener listener) {
        if (TextUtils.isEmpty(placementId)) {
            listener.onAdFailed(new LormeTixAdError(2001, "placement id is empty"));
            return;
        }
        listener.onAdLoaded(this);
    }
}
