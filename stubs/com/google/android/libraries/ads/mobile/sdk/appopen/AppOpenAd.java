// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): a loaded app-open ad, shown as the stand-in's
// plain full-screen dialog (see common.StandIn).
package com.google.android.libraries.ads.mobile.sdk.appopen;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public class AppOpenAd implements Ad {
    private final String adUnitId;
    private final ResponseInfo responseInfo = StandIn.responseInfo();
    private AppOpenAdEventCallback adEventCallback;

    AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(AdRequest request, AdLoadCallback<AppOpenAd> callback) {
        StandIn.load(request.getAdUnitId(), AppOpenAd::new, callback);
    }

    public AppOpenAdEventCallback getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(AppOpenAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity) {
        // A plain text dialog closes itself after PLAY_MILLIS, unlike the SDK's served ad, which
        // stays until the user closes it.
        StandIn.showFullScreen(activity, "Test app-open ad\n" + adUnitId, this::getAdEventCallback, null);
    }
}
