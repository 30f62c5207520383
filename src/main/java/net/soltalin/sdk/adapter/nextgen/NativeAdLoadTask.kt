package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest
import net.soltalin.sdk.adapter.nextgen.internal.ConfigLoader

/**
 * Internal async flow for loading a native ad request.
 * Resolves the config for the ad unit and loads the ad through the NextGen NativeAdLoader.
 */
internal suspend fun loadNativeAd(ad: SoltaLinNativeAd, adUnit: String) {
    // The adUnit string is only a lookup key here; the ad itself is requested with config.adUnitId
    // from the resolved config.
    val config = ConfigLoader.loadConfig(adUnit, ad.adConfiguration.context)

    // A null config fails the mediation load with code 101 and returns before any SDK request is
    // made.
    if (config == null) {
        SoltaLinNextGenAdapter.logDebug("[Native] No config for adunit: $adUnit")
        ad.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_NO_CONFIG,
            "Failed to fetch config for adunit: $adUnit",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
        return
    }

    SoltaLinNextGenAdapter.logDebug("[Native] Loading via NextGen NativeAdLoader: ${config.adUnitId}")

    // Only the NATIVE format is requested.
    val request = NativeAdRequest.Builder(config.adUnitId, listOf(NativeAd.NativeAdType.NATIVE)).build()

    NativeAdLoader.load(request, NativeAdLoadCallback(ad))
}
