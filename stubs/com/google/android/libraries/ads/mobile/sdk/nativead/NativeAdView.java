// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the host's view a native ad is bound to.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    /**
     * Only keeps the media view; the SDK also binds the ad.
     */
    public void registerNativeAd(NativeAd nativeAd, MediaView mediaView) {
        this.mediaView = mediaView;
    }
}
