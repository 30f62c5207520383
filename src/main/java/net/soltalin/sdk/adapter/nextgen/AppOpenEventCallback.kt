/*
 * Turns the NextGen app-open ad's full-screen events into calls on the legacy mediation callback
 * held by SoltaLinAppOpenAd. It reads owner.adCallback at each event instead of keeping its own
 * copy.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback

/**
 * Forwards the loaded ad's events to the mediation callback. Events before onSuccess are dropped.
 */
class AppOpenEventCallback(private val owner: SoltaLinAppOpenAd) : AppOpenAdEventCallback {

    override fun onAdClicked() {
        SoltaLinNextGenAdapter.logDebug("[AppOpen] Click recorded")
        owner.adCallback?.reportAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        SoltaLinNextGenAdapter.logDebug("[AppOpen] Ad closed")
        owner.adCallback?.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: FullScreenContentError) {
        SoltaLinNextGenAdapter.logDebug("[AppOpen] Failed to show: ${error.message}")
        // A show failure is reported with ERROR_CODE_AD_LOAD_FAILED, the same code that load
        // failures use, so only the message tells them apart; a null message becomes "Failed to
        // show".
        owner.adCallback?.onAdFailedToShow(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
            error.message ?: "Failed to show",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
    }

    override fun onAdImpression() {
        SoltaLinNextGenAdapter.logDebug("[AppOpen] Impression recorded")
        owner.adCallback?.reportAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        SoltaLinNextGenAdapter.logDebug("[AppOpen] Ad opened")
        owner.adCallback?.onAdOpened()
    }
}
