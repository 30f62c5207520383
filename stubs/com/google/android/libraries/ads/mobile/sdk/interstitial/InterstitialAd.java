// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): a loaded interstitial ad, shown as the stand-in's
// plain full-screen dialog (see common.StandIn).
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public class InterstitialAd implements Ad {
    private final String adUnitId;
    private final ResponseInfo responseInfo = StandIn.responseInfo();
    private InterstitialAdEventCallback adEventCallback;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        StandIn.load(request.getAdUnitId(), InterstitialAd::new, callback);
    }

    public InterstitialAdEventCallback getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(InterstitialAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity) {
        // A plain text dialog closes itself after PLAY_MILLIS, unlike the SDK's served
        // interstitial, which stays until the user closes it.
        StandIn.showFullScreen(activity, "Test interstitial ad\n" + adUnitId, this::getAdEventCallback, null);
    }
}
