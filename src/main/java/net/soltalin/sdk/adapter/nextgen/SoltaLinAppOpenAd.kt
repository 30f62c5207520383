/*
 * Loads and shows one app-open ad for the mediation layer: load runs a loader in a main-thread
 * coroutine and passes it this object, and showAd displays whatever ad appOpenAd holds at that
 * moment. Both adCallback and appOpenAd start null, so what showAd does depends on what has been
 * stored in them before it runs.
 */
package net.soltalin.sdk.adapter.nextgen

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.soltalin.sdk.adapter.nextgen.internal.AppOpenExceptionHandler

class SoltaLinAppOpenAd(
    internal val adConfiguration: MediationAppOpenAdConfiguration,
    @JvmField val mediationCallback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
) : MediationAppOpenAd {

    internal var adCallback: MediationAppOpenAdCallback? = null
    internal var appOpenAd: AppOpenAd? = null

    internal fun setupEventCallbacks(ad: AppOpenAd) {
        ad.adEventCallback = AppOpenEventCallback(this)
    }

    fun load(soltaLinAdUnitId: String) {
        val handler = AppOpenExceptionHandler(CoroutineExceptionHandler, this)
        // Each call makes a new scope on the main thread with the handler in its context. The
        // scope is not kept, so the load cannot be cancelled from here.
        val scope = CoroutineScope(Dispatchers.Main + handler)
        scope.launch {
            loadAppOpenAd(soltaLinAdUnitId, this@SoltaLinAppOpenAd)
        }
    }

    override fun showAd(context: Context) {
        SoltaLinNextGenAdapter.logDebug("[AppOpen] Showing ad")
        // A non-Activity context is reported with code 102 and the method returns before show. If
        // adCallback is still null, that report is dropped.
        val activity = context as? Activity
        if (activity == null) {
            SoltaLinNextGenAdapter.logDebug("[AppOpen] showAd failed: context is not an Activity")
            adCallback?.onAdFailedToShow(AdError(
                SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
                "Context is not an Activity",
                SoltaLinNextGenAdapter.ERROR_DOMAIN
            ))
            return
        }
        appOpenAd?.show(activity)
    }
}
