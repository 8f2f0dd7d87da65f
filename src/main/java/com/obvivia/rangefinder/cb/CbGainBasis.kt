/*
 * Enumerates the two gain-figure sources, each with a stored key and a label, and maps stored keys
 * back to entries.
 */
package com.obvivia.rangefinder.cb

/** Basis for antenna gain figures: a realistic estimate or the manufacturer's claim. */
enum class CbGainBasis(val rawValue: String, val displayName: String) {
    REALISTIC_ESTIMATE("realisticEstimate", "Realistic estimate"),
    MANUFACTURER_CLAIM("manufacturerClaim", "Manufacturer claim (where published)");

    companion object {
        /**
         * Null or unknown keys yield null, leaving any fallback to the caller.
         */
        fun fromRaw(raw: String?): CbGainBasis? = entries.firstOrNull { it.rawValue == raw }
    }
}
