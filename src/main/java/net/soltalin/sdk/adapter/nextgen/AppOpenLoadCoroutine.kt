/*
 * Runs one app-open load. ConfigLoader turns the SoltaLin ad unit into a config, and a null config
 * ends the attempt with a no-config failure. Otherwise AppOpenAd.load reports back through an
 * anonymous AdLoadCallback: onFailure on error, or onSuccess after the loaded ad is stored on the
 * SoltaLinAppOpenAd.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd
import net.soltalin.sdk.adapter.nextgen.internal.ConfigLoader

/**
 * Internal async flow for loading an app-open ad request.
 * Resolves the config for the ad unit and loads the ad with config.adUnitId.
 */
internal suspend fun loadAppOpenAd(adUnit: String, ad: SoltaLinAppOpenAd) {
    val config = ConfigLoader.loadConfig(adUnit, ad.adConfiguration.context)

    if (config == null) {
        SoltaLinNextGenAdapter.logDebug("[AppOpen] No config found for adunit: $adUnit")
        ad.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_NO_CONFIG,
            "Failed to fetch config for adunit: $adUnit",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
        // Returning here skips the request, so a blank unit such as "  " gets ERROR_CODE_NO_CONFIG
        // and AppOpenAd.load is not called.
        return
    }

    SoltaLinNextGenAdapter.logDebug("[AppOpen] Loading ad with unit: $adUnit")

    val request = AdRequest.Builder(config.adUnitId).build()
    AppOpenAd.load(request, object : AdLoadCallback<AppOpenAd> {
        override fun onAdFailedToLoad(error: LoadAdError) {
            SoltaLinNextGenAdapter.logDebug("[AppOpen] Ad failed to load: ${error.message}")
            ad.mediationCallback.onFailure(AdError(
                SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
                error.message ?: "Unknown error",
                SoltaLinNextGenAdapter.ERROR_DOMAIN
            ))
        }

        // The ad is stored first, then adCallback, and only then are the events wired.
        override fun onAdLoaded(loaded: AppOpenAd) {
            SoltaLinNextGenAdapter.logDebug("[AppOpen] Ad loaded successfully")
            ad.appOpenAd = loaded
            // onSuccess returns the callback that later events go to; storing it before
            // setupEventCallbacks means anything reading ad.adCallback sees it rather than null.
            ad.adCallback = ad.mediationCallback.onSuccess(ad)
            ad.setupEventCallbacks(loaded)
        }
    })
}
