/*
 * Estimates how far a CB signal reaches over flat ground: flatGroundRangeKm probes receivedDbm at
 * both ends of a fixed bracket, binary-searches between them for the threshold crossing, and caps
 * the answer at the radio horizon from radioHorizonKm. signalDbm only forwards to the shared
 * equation, so range figures match the map model.
 */
package com.obvivia.rangefinder.cb

import com.obvivia.rangefinder.core.GeoMath
import kotlin.math.max
import kotlin.math.sqrt

// MARK: - Flat-ground range envelope

/**
 * Flat-ground CB range envelope: the maximum distance at which the signal
 * from CbLineOfSightModel.receivedDbm still meets a threshold, capped by the
 * radio horizon. Performs up to 62 `receivedDbm` calls per invocation, so it
 * should not be called from a per-frame hot path.
 */
object CbRange {
    /**
     * Mutual radio horizon distance in kilometers over a smooth spherical
     * Earth. Each antenna's horizon distance is `sqrt(2 * Re * h)`, and the
     * combined limit is the sum of both. Uses a 4/3-Earth effective radius to
     * account for atmospheric bending of radio waves.
     */
    fun radioHorizonKm(transmitterHeightMeters: Double, receiverHeightMeters: Double): Double {
        // Example: 10 m and 1.5 m antennas give about 13.03 km + 5.05 km ≈ 18.08 km.
        // Negative heights clamp to 0 so sqrt stays real; two 0 m antennas give 0 km.
        val txHorizonM = sqrt(2 * GeoMath.EFFECTIVE_EARTH_RADIUS_METERS * max(transmitterHeightMeters, 0.0))
        val rxHorizonM = sqrt(2 * GeoMath.EFFECTIVE_EARTH_RADIUS_METERS * max(receiverHeightMeters, 0.0))
        return (txHorizonM + rxHorizonM) / 1000.0
    }

    /**
     * Received power at `distanceMeters` via CbLineOfSightModel.receivedDbm,
     * the same path-loss equation the map model uses.
     */
    private fun signalDbm(
        eirpDbm: Double,
        receiverGainDbi: Double,
        frequencyMHz: Double,
        transmitterHeightMeters: Double,
        receiverHeightMeters: Double,
        distanceMeters: Double,
    ): Double = CbLineOfSightModel.receivedDbm(
        eirpDbm = eirpDbm,
        receiverGainDbi = receiverGainDbi,
        distanceMeters = distanceMeters,
        frequencyMHz = frequencyMHz,
        transmitterHeightMeters = transmitterHeightMeters,
        receiverHeightMeters = receiverHeightMeters,
    )

    /**
     * Farthest distance (binary search, 1 m–2 000 km bracket) at which
     * `signalDbm` still meets `thresholdDbm`. Returns 0 if even the closest
     * point in the bracket is below threshold; the radio-horizon distance if
     * even the bracket's top end still meets it. The result is capped by the
     * radio-horizon distance.
     */
    fun flatGroundRangeKm(
        eirpDbm: Double,
        receiverGainDbi: Double,
        frequencyMHz: Double,
        transmitterHeightMeters: Double,
        receiverHeightMeters: Double,
        thresholdDbm: Double,
    ): Double {
        val horizonKm = radioHorizonKm(transmitterHeightMeters, receiverHeightMeters)

        // Failing at the 1 m bracket floor means no usable range at all.
        if (signalDbm(eirpDbm, receiverGainDbi, frequencyMHz, transmitterHeightMeters, receiverHeightMeters, 1.0) < thresholdDbm) {
            return 0.0
        }
        var loMeters = 1.0
        var hiMeters = 2_000_000.0
        // Meeting the threshold at 2 000 km means path loss never limits range, so only the
        // horizon does.
        if (signalDbm(eirpDbm, receiverGainDbi, frequencyMHz, transmitterHeightMeters, receiverHeightMeters, hiMeters) >= thresholdDbm) {
            return horizonKm
        }
        // Invariant: lo always meets the threshold and hi never does; 60 halvings shrink the 2 000
        // km gap to about 2e-12 m, giving 62 calls with the two probes.
        repeat(60) {
            val midMeters = (loMeters + hiMeters) / 2
            if (signalDbm(eirpDbm, receiverGainDbi, frequencyMHz, transmitterHeightMeters, receiverHeightMeters, midMeters) >= thresholdDbm) {
                loMeters = midMeters
            } else {
                hiMeters = midMeters
            }
        }
        // Converts to km and caps at the horizon; a 25 km crossing with an 18.08 km horizon
        // returns 18.08.
        return minOf(loMeters / 1000.0, horizonKm)
    }
}
