/*
 * Relays the NextGen interstitial's events to SoltaLinInterstitialAd's mediation callback. It
 * looks up owner.adCallback afresh on every event, so a callback assigned after this listener was
 * built is still used.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.gms.ads.AdError
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback

/**
 * Forwards the loaded ad's events to the mediation callback. Events before onSuccess are dropped.
 */
class InterstitialEventCallback(private val owner: SoltaLinInterstitialAd) : InterstitialAdEventCallback {

    override fun onAdClicked() {
        SoltaLinNextGenAdapter.logDebug("[Interstitial] Click recorded")
        owner.adCallback?.reportAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        SoltaLinNextGenAdapter.logDebug("[Interstitial] Ad closed")
        owner.adCallback?.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: FullScreenContentError) {
        SoltaLinNextGenAdapter.logDebug("[Interstitial] Failed to show: ${error.message}")
        // Mediation gets ERROR_CODE_AD_LOAD_FAILED here as well as on load errors, with "Failed to
        // show" used when the SDK's error has no message.
        owner.adCallback?.onAdFailedToShow(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
            error.message ?: "Failed to show",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
    }

    override fun onAdImpression() {
        SoltaLinNextGenAdapter.logDebug("[Interstitial] Impression recorded")
        owner.adCallback?.reportAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        SoltaLinNextGenAdapter.logDebug("[Interstitial] Ad opened")
        // Opened and closed follow the SDK's full-screen show and dismiss signals.
        owner.adCallback?.onAdOpened()
    }
}
