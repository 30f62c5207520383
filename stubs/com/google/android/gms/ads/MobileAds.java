// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.MobileAds: the SDK version and the
// request configuration (both tags unspecified, -1).
package com.google.android.gms.ads;

public class MobileAds {
    private static final RequestConfiguration requestConfiguration = new RequestConfiguration(-1, -1);

    public static VersionInfo getVersion() { return new VersionInfo(23, 6, 0); }

    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }
}
