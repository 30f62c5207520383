/*
 * Receives the outcome of a NextGen native ad load and reports it to SoltaLinNativeAd's mediation
 * callback. A failure becomes an AdError with ERROR_CODE_AD_LOAD_FAILED, and a success fills the
 * owner's nativeAd, mapped assets and adCallback.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback

/**
 * Callback for handling native ad load events (success/failure).
 */
class NativeAdLoadCallback(private val owner: SoltaLinNativeAd) : NativeAdLoaderCallback {

    override fun onAdFailedToLoad(error: LoadAdError) {
        SoltaLinNextGenAdapter.logDebug("[Native] Ad failed to load: ${error.message}")
        owner.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
            error.message ?: "Unknown error",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
    }

    /**
     * The ad is kept for trackViews and its assets are copied onto the mapper before onSuccess
     * hands the mapper to mediation.
     */
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        SoltaLinNextGenAdapter.logDebug("[Native] Ad loaded successfully")
        owner.nativeAd = nativeAd
        owner.mapAssets(nativeAd)
        // The value onSuccess returns is kept as owner.adCallback for events after the load.
        owner.adCallback = owner.mediationCallback.onSuccess(owner)
    }
}
