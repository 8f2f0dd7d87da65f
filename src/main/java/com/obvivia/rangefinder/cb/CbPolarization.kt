/*
 * Lists the two polarizations with stored keys and labels, plus the flat cross-polarization loss.
 */
package com.obvivia.rangefinder.cb

/** Antenna polarization; a mismatch costs a flat penalty, not a computed one. */
enum class CbPolarization(val rawValue: String, val displayName: String) {
    VERTICAL("vertical", "Vertical (typical mobile whip)"),
    HORIZONTAL("horizontal", "Horizontal");

    companion object {
        /** Flat cost of a cross-polarized link. */
        const val CROSS_POLARIZATION_LOSS_DB: Double = 20.0

        /**
         * Returns null for a null or unrecognised key.
         */
        fun fromRaw(raw: String?): CbPolarization? = entries.firstOrNull { it.rawValue == raw }
    }
}
