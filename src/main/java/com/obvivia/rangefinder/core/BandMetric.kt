/*
 * Summarizes one coverage band's maximum and average range in kilometers.
 */
package com.obvivia.rangefinder.core

data class BandMetric(
    val bandLabel: String,
    val maxRangeKm: Double,
    val averageRangeKm: Double
)
