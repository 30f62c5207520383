/*
 * Drives one interstitial load as a suspend function. The config lookup may suspend, and a missing
 * config is reported as ERROR_CODE_NO_CONFIG. A present config starts InterstitialAd.load with
 * config.adUnitId. The anonymous AdLoadCallback then either fails the mediation load with the
 * SDK's message, or stores the loaded ad and hands this SoltaLinInterstitialAd to onSuccess.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import net.soltalin.sdk.adapter.nextgen.internal.ConfigLoader

/**
 * Internal async flow for loading an interstitial ad request.
 * Resolves the config for the ad unit and loads the ad with config.adUnitId.
 */
internal suspend fun loadInterstitialAd(adUnit: String, ad: SoltaLinInterstitialAd) {
    val config = ConfigLoader.loadConfig(adUnit, ad.adConfiguration.context)

    if (config == null) {
        SoltaLinNextGenAdapter.logDebug("[Interstitial] No config found for adunit: $adUnit")
        ad.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_NO_CONFIG,
            "Failed to fetch config for adunit: $adUnit",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
        // This return lets config be used as non-null below, and it keeps a blank unit from
        // sending any request.
        return
    }

    SoltaLinNextGenAdapter.logDebug("[Interstitial] Loading ad with unit: $adUnit")

    val request = AdRequest.Builder(config.adUnitId).build()
    InterstitialAd.load(request, object : AdLoadCallback<InterstitialAd> {
        override fun onAdFailedToLoad(error: LoadAdError) {
            SoltaLinNextGenAdapter.logDebug("[Interstitial] Ad failed to load: ${error.message}")
            // An SDK error without a message is passed on as "Unknown error".
            ad.mediationCallback.onFailure(AdError(
                SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
                error.message ?: "Unknown error",
                SoltaLinNextGenAdapter.ERROR_DOMAIN
            ))
        }

        // The ad is stored first, then adCallback, and only then are the events wired.
        override fun onAdLoaded(loaded: InterstitialAd) {
            SoltaLinNextGenAdapter.logDebug("[Interstitial] Ad loaded successfully")
            ad.interstitialAd = loaded
            ad.adCallback = ad.mediationCallback.onSuccess(ad)
            ad.setupEventCallbacks(loaded)
        }
    })
}
