/*
 * Banner counterpart of the other wrappers: load starts the loader in a new main-thread coroutine
 * whose context carries a handler built from this object, and getView hands out whatever adView
 * holds. The configuration and load callback stay fixed for the object's life.
 */
package net.soltalin.sdk.adapter.nextgen

import android.view.View

import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.libraries.ads.mobile.sdk.banner.AdView

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.soltalin.sdk.adapter.nextgen.internal.BannerExceptionHandler

class SoltaLinBannerAd(
    internal val adConfiguration: MediationBannerAdConfiguration,
    @JvmField val mediationCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : MediationBannerAd {

    internal var adCallback: MediationBannerAdCallback? = null
    internal var adView: AdView? = null

    override fun getView(): View {
        // Until adView is set, each call returns a new blank View built from the configuration's
        // context, so callers get a placeholder rather than null.
        return adView ?: View(adConfiguration.context)
    }

    fun load(soltaLinAdUnitId: String) {
        val handler = BannerExceptionHandler(CoroutineExceptionHandler, this)
        val scope = CoroutineScope(Dispatchers.Main + handler)
        scope.launch {
            loadBannerAd(soltaLinAdUnitId, this@SoltaLinBannerAd)
        }
    }
}
