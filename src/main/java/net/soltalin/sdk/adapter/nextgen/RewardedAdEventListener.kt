/*
 * Forwards full-screen events from a loaded rewarded ad to the mediation callback held by the
 * owning SoltaLinRewardedAd, logging each one first. Every handler reads owner.adCallback through
 * a safe call, so events that arrive before the load callback stores that callback are logged but
 * not relayed.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback

/**
 * Listener for Rewarded Ad lifecycle events (open, close, click, etc.).
 */
class RewardedAdEventListener(private val owner: SoltaLinRewardedAd) : RewardedAdEventCallback {

    override fun onAdClicked() {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] Click recorded")
        owner.adCallback?.reportAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] Ad closed")
        owner.adCallback?.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: FullScreenContentError) {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] Failed to show: ${error.message}")
        // The SDK error's message is wrapped in a mediation AdError under the adapter's domain,
        // and a null message falls back to a fixed text.
        owner.adCallback?.onAdFailedToShow(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
            error.message ?: "Failed to show",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
    }

    override fun onAdImpression() {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] Impression recorded")
        owner.adCallback?.reportAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] Ad opened")
        owner.adCallback?.onAdOpened()
    }
}
