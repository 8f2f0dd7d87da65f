/*
 * Holds one transmitter site's settings and derives its effective radiated power in dBm.
 */
package com.obvivia.rangefinder.core

import kotlin.math.log10

/**
 * For example, 50 W gives 10·log10(50000) ≈ 47.0 dBm, and 3 dBi gain brings EIRP to 50.0 dBm; zero
 * watts yields negative infinity and negative watts NaN.
 */
data class SiteParameters(
    val location: GeoCoordinate,
    val antennaHeightAboveGroundMeters: Double,
    val antennaGainDbi: Double,
    val transmitPowerWatts: Double,
    val frequencyMHz: Double = 146.52,
    val maxAnalysisRangeKm: Double = 50.0,
    val propagationModel: PropagationModelType = PropagationModelType.TERRAIN_DIFFRACTION,
    val receiverHeightAboveGroundMeters: Double = 1.5,
    val receiverAntennaGainDbi: Double = 0.0
) {
    // Transmit power converted from watts to dBm, plus the antenna gain
    val eirpDbm: Double
        get() = 10.0 * log10(transmitPowerWatts * 1000.0) + antennaGainDbi
}
