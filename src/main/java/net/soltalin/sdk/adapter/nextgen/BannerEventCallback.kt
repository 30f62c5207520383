/*
 * Passes the banner's click, impression, open and close events to owner.adCallback. Only clicks
 * and impressions are logged, and nothing is forwarded while adCallback is still null.
 */
package net.soltalin.sdk.adapter.nextgen

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback

/**
 * Forwards the loaded banner's events to the mediation callback.
 */
class BannerEventCallback(private val owner: SoltaLinBannerAd) : BannerAdEventCallback {

    override fun onAdClicked() {
        SoltaLinNextGenAdapter.logDebug("[Banner] Click recorded")
        owner.adCallback?.reportAdClicked()
    }

    override fun onAdImpression() {
        SoltaLinNextGenAdapter.logDebug("[Banner] Impression recorded")
        owner.adCallback?.reportAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        owner.adCallback?.onAdOpened()
    }

    override fun onAdDismissedFullScreenContent() {
        owner.adCallback?.onAdClosed()
    }
}
