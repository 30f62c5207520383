// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the result of one ad load.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface AdLoadCallback<T> {
    default void onAdFailedToLoad(LoadAdError error) {
    }

    default void onAdLoaded(T ad) {
    }
}
