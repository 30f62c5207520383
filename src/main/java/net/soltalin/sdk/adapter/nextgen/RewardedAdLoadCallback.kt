/*
 * Turns the outcome of a rewarded ad load into mediation results: a failure goes to onFailure,
 * while a success stores the ad, gets the show-time callback from onSuccess and then attaches
 * event callbacks.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd

/**
 * Callback for handling Rewarded Ad load events (success/failure).
 */
class RewardedAdLoadCallback(private val owner: SoltaLinRewardedAd) : AdLoadCallback<RewardedAd> {

    override fun onAdFailedToLoad(error: LoadAdError) {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] Ad failed to load: ${error.message}")
        owner.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
            error.message ?: "Unknown error",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
    }

    override fun onAdLoaded(ad: RewardedAd) {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] Ad loaded successfully")
        owner.rewardedAd = ad
        // Order matters here: adCallback is stored before setupEventCallbacks runs, so any
        // listener attached there that reads owner.adCallback finds it set.
        owner.adCallback = owner.mediationCallback.onSuccess(owner)
        owner.setupEventCallbacks(ad)
    }
}
