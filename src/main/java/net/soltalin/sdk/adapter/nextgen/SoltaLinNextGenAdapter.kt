/*
 * Entry point that the mediation layer calls. It reports versions, completes initialization at
 * once, and for each ad format reads the unit id from the server parameters and hands it to a
 * per-format wrapper that loads asynchronously. None of these methods calls the mediation callback
 * itself. The companion holds shared constants and a process-wide debug flag that gates all
 * logDebug output from the wrappers.
 */
package net.soltalin.sdk.adapter.nextgen

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.soltalin.sdk.adapter.nextgen.internal.RewardedInterstitialExceptionHandler

class SoltaLinNextGenAdapter : Adapter() {

    companion object {
        const val TAG = "SoltaLinNextGenAdapter"
        const val ADAPTER_VERSION = "1.0.2"
        /**
         * ERROR_DOMAIN and code 102 are what the wrappers put in the AdError when showing fails.
         */
        const val ERROR_DOMAIN = "net.soltalin.sdk.adapter.nextgen"

        const val ERROR_CODE_NO_CONFIG = 101
        const val ERROR_CODE_AD_LOAD_FAILED = 102

        /**
         * This flag is shared by every instance and wrapper in the process, and it stays off until
         * setDebug(true) is called.
         */
        private var debugEnabled = false

        @JvmStatic
        fun isDebugEnabled(): Boolean {
            return debugEnabled
        }

        @JvmStatic
        fun setDebug(enabled: Boolean) {
            debugEnabled = enabled
            // Enabling logs one line with the adapter version, while disabling logs nothing.
            if (enabled) {
                Log.d(TAG, "Debug mode enabled | SoltaLin Adapter v$ADAPTER_VERSION")
            }
        }

        internal fun logDebug(message: String) {
            // While debug is off, messages are dropped rather than queued.
            if (debugEnabled) Log.d(TAG, message)
        }
    }

    override fun getSDKVersionInfo(): VersionInfo {
        // Always reports 1.0.0, whatever ADAPTER_VERSION says.
        return VersionInfo(1, 0, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        // Splits the version on dots and reads the first three parts, and a missing or non-numeric
        // part becomes 0. For example, "1.0.2" gives 1.0.2, while "1.0" would give 1.0.0.
        val parts = ADAPTER_VERSION.split(".")
        return VersionInfo(
            parts.getOrNull(0)?.toIntOrNull() ?: 0,
            parts.getOrNull(1)?.toIntOrNull() ?: 0,
            parts.getOrNull(2)?.toIntOrNull() ?: 0
        )
    }

    override fun initialize(context: Context, callback: InitializationCompleteCallback, configs: List<MediationConfiguration>) {
        // Reports success at once, without using context or configs.
        callback.onInitializationSucceeded()
    }

    override fun loadAppOpenAd(
        config: MediationAppOpenAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
    ) {
        // The unit id comes from the "parameter" server key. An absent key yields the empty
        // string, which is passed on as the id.
        val soltaLinAdUnitId = config.serverParameters.getString("parameter", "")
        SoltaLinAppOpenAd(config, callback).load(soltaLinAdUnitId!!)
    }

    override fun loadBannerAd(
        config: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        val soltaLinAdUnitId = config.serverParameters.getString("parameter", "")
        SoltaLinBannerAd(config, callback).load(soltaLinAdUnitId!!)
    }

    override fun loadInterstitialAd(
        config: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        val soltaLinAdUnitId = config.serverParameters.getString("parameter", "")
        SoltaLinInterstitialAd(config, callback).load(soltaLinAdUnitId!!)
    }

    override fun loadNativeAd(
        config: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        val soltaLinAdUnitId = config.serverParameters.getString("parameter", "")
        SoltaLinNativeAd(config, callback).load(soltaLinAdUnitId!!)
    }

    override fun loadRewardedAd(
        config: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val soltaLinAdUnitId = config.serverParameters.getString("parameter", "")
        SoltaLinRewardedAd(config, callback).load(soltaLinAdUnitId!!)
    }

    override fun loadRewardedInterstitialAd(
        config: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val soltaLinAdUnitId = config.serverParameters.getString("parameter", "")
        // Unlike the app-open, banner, interstitial and native wrappers, this format has its scope
        // and handler set up here rather than inside the wrapper.
        val rewardedInterstitialAd = RewardedInterstitialMediationAd(config, callback)
        val adUnitId: String = soltaLinAdUnitId!!
        val handler = RewardedInterstitialExceptionHandler(CoroutineExceptionHandler, rewardedInterstitialAd)
        val scope = CoroutineScope(Dispatchers.Main + handler)
        // Inside launch, loadRewardedInterstitialAd resolves to the function taking a String and
        // the wrapper, not to this override, so it does not recurse. Like the other formats, it
        // runs on the main thread with the exception handler in the scope.
        scope.launch {
            loadRewardedInterstitialAd(adUnitId, rewardedInterstitialAd)
        }
    }
}
