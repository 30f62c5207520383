/*
 * Wraps a loaded rewarded interstitial ad as a mediation rewarded ad.
 * RewardedInterstitialLoadCallback fills rewardedInterstitialAd and adCallback when the load
 * succeeds. Later, showAd needs an Activity to display the ad, and the reward handed to the show
 * call is reported back through adCallback.
 */
package net.soltalin.sdk.adapter.nextgen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAd
import net.soltalin.sdk.adapter.nextgen.internal.RewardWrapper

class RewardedInterstitialMediationAd(
    internal val adConfiguration: MediationRewardedAdConfiguration,
    internal val mediationCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {

    internal var rewardedInterstitialAd: RewardedInterstitialAd? = null
    internal var adCallback: MediationRewardedAdCallback? = null

    override fun showAd(context: Context) {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] Showing ad")
        // The SDK shows the ad from an Activity, so any other Context is reported as a show
        // failure and the method returns without showing.
        val activity = context as? Activity
        if (activity == null) {
            SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] showAd failed: context is not an Activity")
            adCallback?.onAdFailedToShow(AdError(
                SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
                "Context is not an Activity",
                SoltaLinNextGenAdapter.ERROR_DOMAIN
            ))
            return
        }

        // If no ad has been loaded, the safe call skips showing and no callback fires.
        rewardedInterstitialAd?.show(activity) { reward ->
            handleReward(reward)
        }
    }

    private fun handleReward(reward: RewardItem) {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] User earned reward: ${reward.amount} ${reward.type}")
        // Video completion is reported before the reward itself, and both go through the same
        // nullable callback.
        adCallback?.onVideoComplete()
        adCallback?.onUserEarnedReward(RewardWrapper(reward))
    }

}
