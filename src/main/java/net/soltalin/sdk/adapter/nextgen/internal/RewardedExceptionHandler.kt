/*
 * SoltaLinRewardedAd.load builds this handler with CoroutineExceptionHandler as the key and adds
 * it to a Dispatchers.Main scope, so an exception from loadRewardedAd is reported as a failed
 * mediation load.
 */
package net.soltalin.sdk.adapter.nextgen.internal

import com.google.android.gms.ads.AdError

import kotlinx.coroutines.CoroutineExceptionHandler

import net.soltalin.sdk.adapter.nextgen.SoltaLinRewardedAd
import net.soltalin.sdk.adapter.nextgen.SoltaLinNextGenAdapter

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Fails the mediation load when the load coroutine throws.
 */
internal class RewardedExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val owner: SoltaLinRewardedAd
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        SoltaLinNextGenAdapter.logDebug("[Rewarded] Load failed: ${exception.message}")
        // The failure uses ERROR_CODE_AD_LOAD_FAILED and the exception's message, or "Unknown
        // error" when there is none.
        owner.mediationCallback.onFailure(AdError(
            SoltaLinNextGenAdapter.ERROR_CODE_AD_LOAD_FAILED,
            exception.message ?: "Unknown error",
            SoltaLinNextGenAdapter.ERROR_DOMAIN
        ))
    }
}
