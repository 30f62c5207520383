package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAd
import net.soltalin.sdk.adapter.nextgen.internal.ConfigLoader

/**
 * Internal async flow for loading a rewarded interstitial ad request.
 * Resolves the config for the ad unit and loads the rewarded interstitial ad.
 */
internal suspend fun loadRewardedInterstitialAd(
    adUnit: String,
    ad: RewardedInterstitialMediationAd
) {
    // Config lookup is keyed by adUnit. A null result fails the load with code 101 and skips the
    // SDK call.
    val config = ConfigLoader.loadConfig(adUnit, ad.adConfiguration.context)

    if (config == null) {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] No config found for adunit: $adUnit")
        ad.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_NO_CONFIG,
            "Failed to fetch config for adunit: $adUnit",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
        return
    }

    SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] Loading ad with unit: $adUnit")

    // The SDK sees only config.adUnitId. The load callback keeps a reference to ad so that results
    // reach its mediationCallback.
    val request = AdRequest.Builder(config.adUnitId).build()
    RewardedInterstitialAd.load(request, RewardedInterstitialLoadCallback(ad))
}
