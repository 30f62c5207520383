/*
 * Runs one banner load. The SoltaLin unit is resolved through ConfigLoader, and a null config
 * fails with ERROR_CODE_NO_CONFIG. Otherwise a fresh AdView loads a BannerAdRequest sized from the
 * mediation configuration. The AdView is kept on the SoltaLinBannerAd only when the load succeeds;
 * on failure it is dropped and onFailure receives the SDK's message.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import net.soltalin.sdk.adapter.nextgen.internal.ConfigLoader

/**
 * Internal async flow for loading a banner ad request.
 * Resolves the config for the ad unit and loads a banner of the requested size into a new AdView.
 */
internal suspend fun loadBannerAd(adUnit: String, ad: SoltaLinBannerAd) {
    val config = ConfigLoader.loadConfig(adUnit, ad.adConfiguration.context)

    if (config == null) {
        SoltaLinNextGenAdapter.logDebug("[Banner] No config found for adunit: $adUnit")
        ad.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_NO_CONFIG,
            "Failed to fetch config for adunit: $adUnit",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
        return
    }

    SoltaLinNextGenAdapter.logDebug("[Banner] Loading ad with unit: $adUnit")

    val size = ad.adConfiguration.adSize
    // The mediation size is copied field by field into the NextGen AdSize type, so a 320 by 50
    // slot requests AdSize(320, 50).
    val request = BannerAdRequest.Builder(config.adUnitId, AdSize(size.width, size.height)).build()
    // The view exists before the request because loadAd is called on it; it uses the same context
    // as the configuration.
    val adView = AdView(ad.adConfiguration.context)
    adView.loadAd(request, object : AdLoadCallback<BannerAd> {
        override fun onAdFailedToLoad(error: LoadAdError) {
            SoltaLinNextGenAdapter.logDebug("[Banner] Ad failed to load: ${error.message}")
            ad.mediationCallback.onFailure(AdError(
                SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
                error.message ?: "Unknown error",
                SoltaLinNextGenAdapter.ERROR_DOMAIN
            ))
        }

        // getView returns the stored AdView from here on; events are wired after adCallback is set.
        override fun onAdLoaded(bannerAd: BannerAd) {
            SoltaLinNextGenAdapter.logDebug("[Banner] Ad loaded successfully")
            ad.adView = adView
            ad.adCallback = ad.mediationCallback.onSuccess(ad)
            // The listener goes on the BannerAd the callback receives, not on the AdView.
            bannerAd.adEventCallback = BannerEventCallback(ad)
        }
    })
}
