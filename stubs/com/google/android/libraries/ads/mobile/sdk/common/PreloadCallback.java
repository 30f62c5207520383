// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the results of a preloader filling its buffer.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface PreloadCallback {
    default void onAdFailedToPreload(String adUnitId, LoadAdError error) {
    }

    default void onAdPreloaded(String adUnitId, ResponseInfo responseInfo) {
    }
}
