/*
 * Estimates CB received power along a terrain path: evaluate returns early on near-zero distances,
 * asks SimpleLOSModel whether the path is blocked, and only for clear paths runs the shared
 * receivedDbm equation with the profile's antenna heights. CbRange reuses receivedDbm for its
 * flat-ground sweep, so any change to the loss formula moves both the map overlay and the range
 * figures.
 */
package com.obvivia.rangefinder.cb

import com.obvivia.rangefinder.core.FreeSpacePathLoss
import com.obvivia.rangefinder.core.PropagationModel
import com.obvivia.rangefinder.core.SimpleLOSModel
import com.obvivia.rangefinder.core.SiteParameters
import com.obvivia.rangefinder.core.TerrainProfile
import kotlin.math.log10
import kotlin.math.max

// MARK: - Propagation model

/**
 * CB coverage model: SimpleLOSModel decides whether the path is blocked;
 * unblocked paths get an estimated received power in dBm.
 */
object CbLineOfSightModel : PropagationModel {
    /** Strength assigned to blocked samples — far below any useful band. */
    const val BLOCKED_SCORE: Double = -200.0

    /**
     * Core received-power equation. `RxPower(dBm) = EIRP + G_rx − PathLoss`,
     * where PathLoss is the worse (greater dB loss) of free-space path
     * loss (FreeSpacePathLoss) and a simple two-ray ground-reflection model —
     * never better than free space. Antenna heights are floored at 0.5 m.
     *
     * Both the map-overlay model below and CbRange's flat-ground range sweep
     * call this same function.
     */
    fun receivedDbm(
        eirpDbm: Double,
        receiverGainDbi: Double,
        distanceMeters: Double,
        frequencyMHz: Double,
        transmitterHeightMeters: Double,
        receiverHeightMeters: Double,
    ): Double {
        val fsplDb = FreeSpacePathLoss.lossDb(distanceMeters, frequencyMHz)

        // The 0.5 m floor keeps log10 finite; a 0 m antenna would otherwise make the two-ray loss
        // infinite.
        val txHeight = max(transmitterHeightMeters, 0.5)
        val rxHeight = max(receiverHeightMeters, 0.5)
        // Example: 10 km with 10 m and 1.5 m antennas gives 160 − 20 − 3.5 ≈ 136.5 dB; this term
        // rises about 12 dB per doubling of distance.
        val twoRayDb = 40 * log10(distanceMeters) - 20 * log10(txHeight) - 20 * log10(rxHeight)

        val pathLossDb = max(fsplDb, twoRayDb)
        return eirpDbm + receiverGainDbi - pathLossDb
    }

    override fun evaluate(profile: TerrainProfile, parameters: SiteParameters): Double {
        val totalDistanceMeters = profile.totalDistanceMeters
        if (totalDistanceMeters <= 1.0) {
            // Paths of 1 m or less: treat as unobstructed with no path loss
            // rather than take log10 of a near-zero distance.
            return parameters.eirpDbm + parameters.receiverAntennaGainDbi
        }

        // Blockage gate first — if SimpleLOSModel says blocked, skip the
        // path-loss math entirely.
        if (SimpleLOSModel.evaluate(profile, parameters) < 0) {
            return BLOCKED_SCORE
        }

        // Heights come from the profile, not parameters, and distance is the whole path length, so
        // intermediate terrain only affects the blockage test.
        return receivedDbm(
            eirpDbm = parameters.eirpDbm,
            receiverGainDbi = parameters.receiverAntennaGainDbi,
            distanceMeters = totalDistanceMeters,
            frequencyMHz = profile.frequencyMHz,
            transmitterHeightMeters = profile.transmitterAntennaHeightAGL,
            receiverHeightMeters = profile.receiverAntennaHeightAGL,
        )
    }
}
