package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd
import net.soltalin.sdk.adapter.nextgen.internal.ConfigLoader

/**
 * Internal async flow for loading a rewarded ad request.
 * Resolves the config for the ad unit and loads the rewarded ad.
 */
internal suspend fun loadRewardedAd(adUnit: String, ad: SoltaLinRewardedAd) {
    // A null config fails the load with code 101 and returns before any SDK call.
    val config = ConfigLoader.loadConfig(adUnit, ad.adConfiguration.context)

    if (config == null) {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] No config found for adunit: $adUnit")
        ad.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_NO_CONFIG,
            "Failed to fetch config for adunit: $adUnit",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
        return
    }

    SoltaLinNextGenAdapter.logDebug("[Rewarded] Loading ad with unit: $adUnit")

    // The request uses the resolved config.adUnitId, not the adUnit string that the log above
    // prints.
    val request = AdRequest.Builder(config.adUnitId).build()

    RewardedAd.load(request, RewardedAdLoadCallback(ad))
}
