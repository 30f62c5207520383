/*
 * Loads and shows one interstitial ad in the same way as the app-open wrapper: load starts a
 * main-thread coroutine that passes this object to the loader, and showAd displays the
 * InterstitialAd stored in interstitialAd. The fields adCallback and interstitialAd begin null,
 * and showAd uses whatever they hold at call time.
 */
package net.soltalin.sdk.adapter.nextgen

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.soltalin.sdk.adapter.nextgen.internal.InterstitialExceptionHandler

class SoltaLinInterstitialAd(
    internal val adConfiguration: MediationInterstitialAdConfiguration,
    @JvmField val mediationCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {

    internal var adCallback: MediationInterstitialAdCallback? = null
    internal var interstitialAd: InterstitialAd? = null

    internal fun setupEventCallbacks(ad: InterstitialAd) {
        // Replaces the ad's event callback with one built around this wrapper, which ties the ad's
        // events to this object.
        ad.adEventCallback = InterstitialEventCallback(this)
    }

    fun load(soltaLinAdUnitId: String) {
        val handler = InterstitialExceptionHandler(CoroutineExceptionHandler, this)
        val scope = CoroutineScope(Dispatchers.Main + handler)
        scope.launch {
            loadInterstitialAd(soltaLinAdUnitId, this@SoltaLinInterstitialAd)
        }
    }

    override fun showAd(context: Context) {
        SoltaLinNextGenAdapter.logDebug("[Interstitial] Showing ad")
        // Only an Activity can show the ad. Any other context is reported through onAdFailedToShow
        // with code 102, the same code used for load failures, and the method returns.
        val activity = context as? Activity
        if (activity == null) {
            SoltaLinNextGenAdapter.logDebug("[Interstitial] showAd failed: context is not an Activity")
            adCallback?.onAdFailedToShow(AdError(
                SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
                "Context is not an Activity",
                SoltaLinNextGenAdapter.ERROR_DOMAIN
            ))
            return
        }
        // If no ad has been stored, this call does nothing and sends no callback.
        interstitialAd?.show(activity)
    }
}
