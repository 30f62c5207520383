// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.nativead.NativeAd. No real ads: a load with a
// placement id succeeds at once (an empty one fails). Registered on the host's view, it adds its plain text there: on
// screen it reports its impression, a tap is a click; unregistered, it takes the text away and reports it dismissed.
package com.lormetix.adn.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public class NativeAd implements LormeTixAd {
    private final String placementId;
    private NativeAdListener listener;
    private TextView view;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(AdConfig config, NativeAdListener listener) {
        this.listener = listener;
        if (TextUtils.isEmpty(placementId)) {
            listener.onAdFailed(new LormeTixAdError(2001, "placement id is empty"));
            return;
        }
        listener.onAdLoaded(this);
    }

    public void registerView(ViewGroup container) {
        view = new TextView(container.getContext());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { listener.onAdImpression(NativeAd.this); }
            @Override public void onViewDetachedFromWindow(View v) {}
        });
        view.setText("LormeTix test native ad " + placementId);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(v -> listener.onAdClicked(this));
        container.addView(view);
    }

    public void unregisterView() {
        ((ViewGroup) view.getParent()).removeView(view);
        listener.onAdDismissed(this);
    }
}
