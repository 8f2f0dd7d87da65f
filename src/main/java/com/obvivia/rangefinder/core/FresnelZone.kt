/*
 * Computes the first Fresnel-zone radius at a point on a path from its two distances and the
 * wavelength that FreeSpacePathLoss supplies.
 */
package com.obvivia.rangefinder.core

import kotlin.math.sqrt

/** First Fresnel-zone geometry. */
object FresnelZone {

    /** Radius (m) of the first Fresnel zone at a point d1 from one end and d2 from the other. */
    fun firstZoneRadiusMeters(d1: Double, d2: Double, frequencyMHz: Double): Double {
        val total = d1 + d2
        // A zero-length path returns 0 rather than dividing by zero.
        if (total <= 0) return 0.0
        val lam = FreeSpacePathLoss.wavelengthMeters(frequencyMHz)
        return sqrt((lam * d1 * d2) / total)
    }
}
