// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): keeps loaded interstitial ads ready per ad unit
// (see common.StandIn.Preloader).
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import com.google.android.libraries.ads.mobile.sdk.common.PreloadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.PreloadConfiguration;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public class InterstitialAdPreloader {
    private static final StandIn.Preloader<InterstitialAd> preloader = new StandIn.Preloader<>(InterstitialAd::new);

    public static void start(String adUnitId, PreloadConfiguration configuration, PreloadCallback callback) {
        preloader.start(adUnitId, configuration, callback);
    }

    public static boolean isAdAvailable(String adUnitId) {
        return preloader.isAdAvailable(adUnitId);
    }

    public static InterstitialAd pollAd(String adUnitId) {
        return preloader.pollAd(adUnitId);
    }
}
