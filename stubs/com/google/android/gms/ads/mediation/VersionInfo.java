// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.mediation.VersionInfo (the older mediation
// name of com.google.android.gms.ads.VersionInfo).
package com.google.android.gms.ads.mediation;

public class VersionInfo extends com.google.android.gms.ads.VersionInfo {
    public VersionInfo(int major, int minor, int micro) {
        super(major, minor, micro);
    }
}
