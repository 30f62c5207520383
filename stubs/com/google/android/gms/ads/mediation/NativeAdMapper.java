// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.mediation.NativeAdMapper: a native ad as the
// adapter hands it to mediation.
package com.google.android.gms.ads.mediation;

public class NativeAdMapper {
}
