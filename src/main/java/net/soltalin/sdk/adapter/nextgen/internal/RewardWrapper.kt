/*
 * Reads amount and type from the wrapped NextGen reward on each call, so the wrapper keeps no copy
 * of its own.
 */
package net.soltalin.sdk.adapter.nextgen.internal

import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem

/**
 * A NextGen reward in the legacy RewardItem type that MediationRewardedAdCallback takes.
 */
internal class RewardWrapper(private val reward: RewardItem) : com.google.android.gms.ads.rewarded.RewardItem {

    override fun getAmount(): Int = reward.amount

    override fun getType(): String = reward.type
}
