/*
 * Adapts one rewarded placement between legacy mediation and the NextGen SDK. load starts
 * loadRewardedAd in a new main-thread coroutine, and its RewardedExceptionHandler turns any thrown
 * exception into a mediation failure. showAd needs an Activity, plays the stored ad and converts
 * the earned reward into the legacy type through RewardWrapper.
 */
package net.soltalin.sdk.adapter.nextgen

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.soltalin.sdk.adapter.nextgen.internal.RewardWrapper
import net.soltalin.sdk.adapter.nextgen.internal.RewardedExceptionHandler

/**
 * Wrapper for one rewarded load and show. The load callback fills rewardedAd and adCallback, and
 * showAd reads them.
 */
class SoltaLinRewardedAd(
    internal val adConfiguration: MediationRewardedAdConfiguration,
    @JvmField val mediationCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {

    /**
     * Null until a load succeeds; every use in showAd is a safe call, so while this is null the
     * failure and reward reports are dropped.
     */
    internal var adCallback: MediationRewardedAdCallback? = null
    internal var rewardedAd: RewardedAd? = null

    internal fun setupEventCallbacks(ad: RewardedAd) {
        ad.adEventCallback = RewardedAdEventListener(this)
    }

    fun load(soltaLinAdUnitId: String) {
        // CoroutineExceptionHandler here is the interface's companion Key, so the handler fills
        // the exception-handler slot of the scope's context.
        val handler = RewardedExceptionHandler(CoroutineExceptionHandler, this)
        val scope = CoroutineScope(Dispatchers.Main + handler)
        scope.launch {
            loadRewardedAd(soltaLinAdUnitId, this@SoltaLinRewardedAd)
        }
    }

    override fun showAd(context: Context) {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] Showing ad")
        val activity = context as? Activity
        if (activity == null) {
            SoltaLinNextGenAdapter.logDebug("[Rewarded] showAd failed: context is not an Activity")
            adCallback?.onAdFailedToShow(AdError(
                SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
                "Context is not an Activity",
                SoltaLinNextGenAdapter.ERROR_DOMAIN
            ))
            return
        }
        // Does nothing when no ad has been stored yet.
        rewardedAd?.show(activity) { reward ->
            SoltaLinNextGenAdapter.logDebug("[Rewarded] User earned reward: ${reward.amount} ${reward.type}")
            adCallback?.onVideoComplete()
            // onVideoComplete is sent before the reward; a reward of 10 "coins" reaches mediation
            // as a RewardWrapper whose getAmount is 10 and getType is "coins".
            adCallback?.onUserEarnedReward(RewardWrapper(reward))
        }
    }
}
