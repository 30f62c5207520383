package net.soltalin.sdk.adapter.nextgen.internal

/**
 * Config resolved for one SoltaLin ad unit: the ad unit the NextGen SDK is asked for.
 */
internal data class AdUnitConfig(val adUnitId: String)
