// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the view a banner is loaded into: a plain
// text view of the requested size once loaded; a tap on it is a click.
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public class AdView extends FrameLayout {
    private BannerAd bannerAd;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (bannerAd != null) {
                StandIn.fire(bannerAd::getAdEventCallback, AdEventCallback::onAdClicked);
            }
        });
    }

    public void resize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public void loadAd(BannerAdRequest request, AdLoadCallback<BannerAd> callback) {
        StandIn.load(request.getAdUnitId(), id -> new BannerAd(), new AdLoadCallback<BannerAd>() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded(BannerAd ad) {
                // The view becomes a grey label with the ad-unit id instead of a served creative,
                // and a tap on it counts as a click.
                bannerAd = ad;
                resize(request.getAdSize());
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Test banner ad " + request.getAdUnitId());
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(Color.LTGRAY);
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                callback.onAdLoaded(ad);
            }
        });
    }

    public BannerAd getBannerAd() {
        return bannerAd;
    }

    public void destroy() {
        bannerAd = null;
        removeAllViews();
    }
}
