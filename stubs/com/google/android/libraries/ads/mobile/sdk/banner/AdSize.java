// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): a banner size in dp.
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The stand-in's anchored banner is 60 dp high at the given width. */
    public static AdSize getLargeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 60 dp here, unlike the SDK, which derives it from the width and
        // the device.
        return new AdSize(width, 60);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
