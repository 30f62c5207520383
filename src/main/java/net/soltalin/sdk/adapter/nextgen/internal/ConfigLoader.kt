/*
 * Maps an ad-unit key to its config, or to null.
 */
package net.soltalin.sdk.adapter.nextgen.internal

import android.content.Context

/**
 * Resolves the SoltaLin ad-unit key (the custom event's "parameter" string) to the config a load
 * requests with. The key names the ad unit to request; a blank key has no config.
 */
internal object ConfigLoader {

    suspend fun loadConfig(adUnit: String, context: Context): AdUnitConfig? {
        // Whitespace counts as blank: "  " yields null, and "abc" yields AdUnitConfig("abc").
        if (adUnit.isBlank()) return null
        return AdUnitConfig(adUnit)
    }
}
