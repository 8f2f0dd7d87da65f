/*
 * Lists mobile and base CB setups, each with a stored raw key, display text and a default mount
 * height in meters.
 */
package com.obvivia.rangefinder.cb

enum class CbSetupCategory(
    val rawValue: String,
    val displayName: String,
    val defaultMountHeightMeters: Double,
    val mountHeightLabel: String
) {
    MOBILE("mobile", "Mobile (vehicle)", 1.524, "Mount height on vehicle"),
    BASE("base", "Base station", 7.62, "Mount height (base of antenna)");

    companion object {
        /**
         * Returns null for a null or unmatched key, and the match is case-sensitive.
         */
        fun fromRaw(raw: String?) = entries.firstOrNull { it.rawValue == raw }
    }
}
