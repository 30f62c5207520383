// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.banner.AdView: a banner view, plain text once loaded. A
// load with a placement id succeeds at once (an empty one fails); on screen it reports its impression, and a tap is a
// click, whose landing page (none here) is dismissed at once.
package com.lormetix.adn.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public class AdView extends TextView implements LormeTixAd {
    private final String placementId;
    private BannerAdListener listener;
    private boolean loaded;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (loaded) {
                listener.onAdClicked(this);
                listener.onAdDismissed(this);
            }
        });
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdConfig config) {
        if (TextUtils.isEmpty(placementId)) {
            listener.onAdFailed(new LormeTixAdError(2001, "placement id is empty"));
            return;
        }
        loaded = true;
        setText("LormeTix test banner " + placementId);
        setBackgroundColor(Color.LTGRAY);
        listener.onAdLoaded(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            listener.onAdImpression(this);
        }
    }
}
