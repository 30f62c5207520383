// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): keeps loaded rewarded ads ready per ad unit
// (see common.StandIn.Preloader).
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import com.google.android.libraries.ads.mobile.sdk.common.PreloadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.PreloadConfiguration;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public class RewardedAdPreloader {
    private static final StandIn.Preloader<RewardedAd> preloader = new StandIn.Preloader<>(RewardedAd::new);

    public static void start(String adUnitId, PreloadConfiguration configuration, PreloadCallback callback) {
        preloader.start(adUnitId, configuration, callback);
    }

    public static boolean isAdAvailable(String adUnitId) {
        return preloader.isAdAvailable(adUnitId);
    }

    public static RewardedAd pollAd(String adUnitId) {
        return preloader.pollAd(adUnitId);
    }
}
