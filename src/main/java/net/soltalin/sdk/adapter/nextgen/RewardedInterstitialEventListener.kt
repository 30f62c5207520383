/*
 * Relays full-screen events of a loaded rewarded interstitial ad to the mediation callback stored
 * on its RewardedInterstitialMediationAd owner, logging each event first.
 * RewardedInterstitialLoadCallback attaches this listener only after it stores that callback.
 * Every relay uses a safe call, so a null adCallback just drops the event.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAdEventCallback

/**
 * Listener for Rewarded Interstitial Ad events.
 */
class RewardedInterstitialEventListener(private val owner: RewardedInterstitialMediationAd) : RewardedInterstitialAdEventCallback {

    /**
     * Clicks, and impressions below, go to the report methods, which take no arguments.
     */
    override fun onAdClicked() {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] Click recorded")
        owner.adCallback?.reportAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] Ad dismissed")
        owner.adCallback?.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: FullScreenContentError) {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] Failed to show: ${error.message}")
        // A null SDK message is replaced by a fixed text, so the mediation AdError always carries
        // a message.
        owner.adCallback?.onAdFailedToShow(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
            error.message ?: "Failed to show",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
    }

    override fun onAdImpression() {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] Impression recorded")
        owner.adCallback?.reportAdImpression()
    }

    /**
     * Showing is relayed as two mediation events in this order: open, video start. The impression
     * comes from onAdImpression.
     */
    override fun onAdShowedFullScreenContent() {
        SoltaLinNextGenAdapter.logDebug("[RewardedInterstitial] Ad shown")
        owner.adCallback?.onAdOpened()
        owner.adCallback?.onVideoStart()
    }
}
