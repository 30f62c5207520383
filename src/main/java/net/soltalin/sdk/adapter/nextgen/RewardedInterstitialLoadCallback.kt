/*
 * Maps the result of a rewarded interstitial load onto the mediation load callback. A failure
 * becomes an AdError under the adapter domain, and a success wires the loaded ad into the owner.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAd

/**
 * Callback for handling RewardedInterstitial load events (success/failure).
 */
class RewardedInterstitialLoadCallback(private val owner: RewardedInterstitialMediationAd) : AdLoadCallback<RewardedInterstitialAd> {

    override fun onAdFailedToLoad(error: LoadAdError) {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] Ad failed to load: ${error.message}")
        owner.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
            error.message ?: "Unknown error",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
    }

    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] Ad loaded successfully")
        owner.rewardedInterstitialAd = ad
        // onSuccess returns the callback used at show time. It is stored before the event listener
        // is attached, so forwarded events find it set. The ad is stored first so that showAd can
        // reach it.
        owner.adCallback = owner.mediationCallback.onSuccess(owner)
        ad.setAdEventCallback(RewardedInterstitialEventListener(owner))
    }
}
