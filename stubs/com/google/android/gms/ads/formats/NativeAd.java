// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.formats.NativeAd: only its Image type (an
// image asset: drawable, uri, scale).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
        public abstract Uri getUri();
        public abstract double getScale();
    }
}
