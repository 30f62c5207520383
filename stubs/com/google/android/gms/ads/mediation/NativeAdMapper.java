// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.mediation.NativeAdMapper: a native ad as the
// adapter hands it to mediation, and the host's view it is bound to.
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

public class NativeAdMapper {
    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
                           Map<String, View> nonclickableAssetViews) {
    }

    public void untrackView(View view) {
    }
}
