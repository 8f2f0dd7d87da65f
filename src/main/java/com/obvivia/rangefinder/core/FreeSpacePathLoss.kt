/*
 * Computes free-space path loss and wavelength from a frequency in MHz.
 */
package com.obvivia.rangefinder.core

import kotlin.math.log10
import kotlin.math.max

object FreeSpacePathLoss {
    /** Free-space path loss in dB.
     * @param distanceMeters straight-line distance between transmitter and receiver, in meters.
     * @param frequencyMHz carrier frequency in MHz.
     */
    fun lossDb(distanceMeters: Double, frequencyMHz: Double): Double {
        // Distances under 1 m count as 1 m, so the logarithm stays finite.
        val distanceKm = max(distanceMeters, 1.0) / 1000.0
        // 32.44 suits kilometers and megahertz: 1 km at 100 MHz gives 72.44 dB.
        return 20.0 * log10(distanceKm) + 20.0 * log10(frequencyMHz) + 32.44
    }

    /** Wavelength in meters at a frequency in MHz. */
    fun wavelengthMeters(frequencyMHz: Double): Double {
        return 299_792_458.0 / (frequencyMHz * 1_000_000.0)
    }
}
