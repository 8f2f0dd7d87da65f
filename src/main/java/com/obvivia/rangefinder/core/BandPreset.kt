/*
 * Lists radio band presets, each with a display label and a default frequency in MHz. CUSTOM has
 * no default, so callers must handle a null frequency and supply their own. Only GMRS carries an
 * explanatory note.
 */
package com.obvivia.rangefinder.core

enum class BandPreset(val label: String, val defaultFrequencyMHz: Double?) {
    VHF_2M("VHF (2 m, ~146 MHz)", 146.52),
    UHF_70CM("UHF (70 cm, ~446 MHz)", 446.0),
    VHF_MARINE("VHF Marine (~156 MHz)", 156.8),
    GMRS("GMRS (462-467 MHz)", 462.675),
    CUSTOM("Custom", null);

    /** Explanatory note for presets that need one; null otherwise. */
    val note: String?
        get() = when (this) {
            GMRS -> "GMRS repeaters transmit (output) on 462.550-462.725 MHz and receive (input) on 467.550-467.725 MHz, across 8 repeater-capable channels. This defaults to the repeater's output frequency, which is what a listener actually hears — edit the frequency field for a specific channel."
            else -> null
        }
}
