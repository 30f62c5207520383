/*
 * Adapts one native ad to the older mapper type that the mediation layer expects. load runs the
 * loader in a main-thread coroutine, mapAssets copies the loaded ad's text, rating and images onto
 * the inherited mapper fields, and trackViews binds the stored ad to the host's view. nativeAd
 * starts null, so trackViews does nothing until an ad has been stored there.
 */
package net.soltalin.sdk.adapter.nextgen

import android.view.View

import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.libraries.ads.mobile.sdk.common.Image
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.soltalin.sdk.adapter.nextgen.internal.LegacyImage
import net.soltalin.sdk.adapter.nextgen.internal.NativeExceptionHandler

class SoltaLinNativeAd(
    internal val adConfiguration: MediationNativeAdConfiguration,
    @JvmField val mediationCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
) : UnifiedNativeAdMapper() {

    internal var adCallback: MediationNativeAdCallback? = null
    internal var nativeAd: NativeAd? = null

    /**
     * Only non-null assets are copied, and a null one leaves its field as it was. The rating is
     * widened to Double, and the single image becomes a one-element images list.
     */
    internal fun mapAssets(ad: NativeAd) {
        ad.headline?.let { headline = it }
        ad.body?.let { body = it }
        ad.callToAction?.let { callToAction = it }
        ad.starRating?.let { starRating = it.toDouble() }
        ad.store?.let { store = it }
        ad.advertiser?.let { advertiser = it }
        ad.price?.let { price = it }
        ad.icon?.let { icon = it.toLegacyImage() }
        ad.image?.let { images = listOf(it.toLegacyImage()) }
    }

    /**
     * Wraps the new SDK's image in LegacyImage, carrying drawable, uri and scale over unchanged,
     * so it fits the older NativeAd.Image fields.
     */
    private fun Image.toLegacyImage():
            com.google.android.gms.ads.formats.NativeAd.Image =
        LegacyImage(this.drawable, this.uri, this.scale)

    fun load(soltaLinAdUnitId: String) {
        val handler = NativeExceptionHandler(CoroutineExceptionHandler, this)
        val scope = CoroutineScope(Dispatchers.Main + handler)
        scope.launch {
            // Unlike the other formats, this call puts the wrapper before the unit id.
            loadNativeAd(this@SoltaLinNativeAd, soltaLinAdUnitId)
        }
    }

    override fun trackViews(
        containerView: View,
        clickableAssetViews: Map<String, View>,
        nonclickableAssetViews: Map<String, View>
    ) {
        // Nothing is tracked before the ad has loaded.
        val ad = nativeAd ?: return
        SoltaLinNextGenAdapter.logDebug(
            "[Native] trackViews · container=${containerView::class.java.simpleName} " +
                "· clickable=${clickableAssetViews.keys}"
        )
        // Only NativeAdView containers are rebound, and for any other container the method only
        // logs. Failures from registerNativeAd are caught and logged, so they never reach the
        // caller.
        if (containerView is NativeAdView) {
            runCatching {
                val mediaView = containerView.mediaView
                containerView.registerNativeAd(ad, mediaView)
                SoltaLinNextGenAdapter.logDebug(
                    "[Native] rebound real ad to NativeAdView (mediaView=${mediaView != null})"
                )
            }.onFailure {
                SoltaLinNextGenAdapter.logDebug("[Native] rebind failed: ${it.message}")
            }
        }
    }

    override fun untrackView(view: View) {
        SoltaLinNextGenAdapter.logDebug("[Native] untrackView")
        // The ad is kept, so a later trackViews binds it again (as a recycled list row does).
    }
}
