// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.banner.AdView: a banner view that draws nothing. A
// load with a placement id succeeds at once (an empty one fails).
package com.lormetix.adn.ads.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public class AdView extends View implements LormeTixAd {
    private final String placementId;
    private BannerAdListener listener;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdConfig config) {
        if (TextUtils.isEmpty(placementId)) {
            listener.onAdFailed(new LormeTixAdError(2001, "placement id is empty"));
            return;
        }
        listener.onAdLoaded(this);
    }
}
