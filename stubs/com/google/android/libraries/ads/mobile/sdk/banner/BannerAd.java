// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): a loaded banner. Its impression and paid events
// follow once the game sets its event callback, which it does when it puts the banner on screen.
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public class BannerAd implements Ad {
    private final ResponseInfo responseInfo = StandIn.responseInfo();
    private BannerAdEventCallback adEventCallback;

    public BannerAdEventCallback getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(BannerAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
        // Impression and paid are queued as soon as a callback is set, unlike the SDK, which
        // reports them when the banner renders.
        StandIn.fireShown(this::getAdEventCallback);
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
