// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.interstitial.InterstitialAd. No real ads: a load with a placement id
// succeeds at once (an empty one fails). Shown in an activity it is the stand-in's dialog (see ads.StandIn): it reports
// the impression, a tap is a click and closing it the dismissal; shown with no activity it has no window, so it reports
// impression then dismissal at once.
package com.lormetix.adn.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.StandIn;

public class InterstitialAd implements LormeTixAd {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(AdConfig config, InterstitialAdListener listener) {
        this.listener = listener;
        if (TextUtils.isEmpty(placementId)) {
            listener.onAdFailed(new LormeTixAdError(2001, "placement id is empty"));
            return;
        }
        loaded = true;
        listener.onAdLoaded(this);
    }

    public boolean isValid() {
        return loaded;
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            listener.onAdShowFailed(this, new LormeTixAdError(2002, "ad is not loaded"));
            return;
        }
        loaded = false;
        StandIn.showFullScreen(activity, "LormeTix test interstitial " + placementId, () -> listener.onAdClicked(this),
                () -> listener.onAdDismissed(this));
        listener.onAdImpression(this);
    }

    public void showAd() {
        if (!loaded) {
            listener.onAdShowFailed(this, new LormeTixAdError(2002, "ad is not loaded"));
            return;
        }
        loaded = false;
        listener.onAdImpression(this);
        listener.onAdDismissed(this);
    }
}
