/*
 * Describes each power mode's unit and legal limit, derives its default power, and builds
 * over-limit warning text with fmtG.
 */
package com.obvivia.rangefinder.cb

/** Power-mode choices. `custom` has no legal limit and defaults to 4 W. */
enum class CbPowerMode(
    val rawValue: String,
    val displayName: String,
    val unitLabel: String,
    /** FCC Part 95 legal maximum. `null` for `custom` (no legal maximum). */
    val fccLimitWatts: Double?,
) {
    AM_CARRIER("amCarrier", "AM / FM carrier power", "W carrier", 4.0),
    SSB_PEP("ssbPEP", "SSB peak envelope power (PEP)", "W PEP", 12.0),
    CUSTOM("custom", "Custom", "W", null);

    /**
     * Gives 4 W for AM, 12 W for SSB and 4 W for custom.
     */
    fun getDefaultWatts(): Double = fccLimitWatts ?: 4.0

    /** Legal-limit warning. Returns null when there is no warning
     * (within-limit, or no legal maximum for this mode). */
    fun limitWarning(watts: Double): String? {
        val limit = fccLimitWatts ?: return null
        // Exactly at the limit passes; 5 W in AM yields "5 W is above the FCC Part 95 CB limit of
        // 4 W carrier."
        if (watts <= limit) return null
        return "${fmtG(watts)} W is above the FCC Part 95 CB limit of ${fmtG(limit)} $unitLabel."
    }

    companion object {
        fun fromRaw(raw: String?): CbPowerMode? = entries.firstOrNull { it.rawValue == raw }
    }
}
