// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): loads native ads.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public class NativeAdLoader {
    public static void load(NativeAdRequest request, NativeAdLoaderCallback callback) {
        // Only the ad unit id goes on; the SDK also honours the requested ad types.
        StandIn.load(request.getAdUnitId(), NativeAd::new, new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                callback.onNativeAdLoaded(ad);
            }
        });
    }
}
