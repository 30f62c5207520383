// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): a loaded native ad: a headline, a body and a
// call to action; its other assets are absent.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.Image;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public class NativeAd implements Ad {
    public enum NativeAdType {
        NATIVE,
    }

    private final String adUnitId;
    private final ResponseInfo responseInfo = StandIn.responseInfo();

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Test native ad";
    }

    public String getBody() {
        // Answers the ad unit id as the body here; the SDK's getBody gives the ad's own body text.
        return adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Double getStarRating() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public Image getImage() {
        return null;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
