/*
 * Converts heights between meters and feet, and distances between kilometers and miles, for the
 * chosen display system. rawValue is the label that fromRaw maps back to an entry.
 */
package com.obvivia.rangefinder.core

enum class UnitSystem(
    val rawValue: String,
    val heightUnitLabel: String,
    val distanceUnitLabel: String,
) {
    IMPERIAL("Imperial (ft, mi)", "ft", "mi"),
    METRIC("Metric (m, km)", "m", "km"),
    ;

    fun heightFromMeters(meters: Double): Double =
        when (this) {
            METRIC -> meters
            // For example, 100 m / 0.3048 is about 328.08 ft.
            IMPERIAL -> meters / METERS_PER_FOOT
        }

    fun metersFromHeight(value: Double): Double =
        when (this) {
            METRIC -> value
            IMPERIAL -> value * METERS_PER_FOOT
        }

    fun distanceFromKilometers(kilometers: Double): Double =
        when (this) {
            METRIC -> kilometers
            // For example, 10 km / 1.609344 is about 6.21 mi.
            IMPERIAL -> kilometers / KILOMETERS_PER_MILE
        }

    fun kilometersFromDistance(value: Double): Double =
        when (this) {
            METRIC -> value
            IMPERIAL -> value * KILOMETERS_PER_MILE
        }

    companion object {
        const val METERS_PER_FOOT = 0.3048
        const val KILOMETERS_PER_MILE = 1.609344

        /**
         * Matching on rawValue is exact and case-sensitive. A null or unknown string returns null
         * rather than a default.
         */
        fun fromRaw(raw: String?): UnitSystem? = entries.firstOrNull { it.rawValue == raw }
    }
}
