/*
 * Describes one CB radio station and derives what range calculations need: clamped transmit power,
 * antenna gain for the chosen basis, effective height, EIRP and a polarization penalty. These
 * values go either into a SiteParameters for the propagation engine or into CbRange for a
 * flat-ground estimate. Both paths subtract the polarization loss from the receiver gain rather
 * than from the transmitter side.
 */
package com.obvivia.rangefinder.cb

import com.obvivia.rangefinder.core.CoverageBand
import com.obvivia.rangefinder.core.GeoCoordinate
import com.obvivia.rangefinder.core.PropagationModelType
import com.obvivia.rangefinder.core.SiteParameters

/** A complete mobile/base CB radio setup, including antenna pattern and polarization. */
data class CbSetup(
    val category: CbSetupCategory,
    val antenna: CbAntenna,
    val gainBasis: CbGainBasis = CbGainBasis.REALISTIC_ESTIMATE,
    val mountHeightMeters: Double = category.defaultMountHeightMeters,
    private val requestedPowerWatts: Double = 4.0,
    val channel: CbChannel = CbChannels.defaultChannel,
    val receiverPolarization: CbPolarization = CbPolarization.VERTICAL,
    /** Orientation of a dipole element, passed to the azimuth pattern. */
    val dipoleAxisBearingDegrees: Double = 90.0
) {
    /**
     * Power is clamped on every read, and requestedPowerWatts is private, so callers only ever see
     * the clamped value.
     */
    val powerWatts: Double get() = CbPower.clampedToAppLimit(requestedPowerWatts)
    val gainDbi: Double get() = antenna.gainDbi(gainBasis)

    /** Polarization mismatch applies identically to every bearing. */
    val polarizationLossDb: Double
        get() = if (antenna.polarization == receiverPolarization) 0.0 else CbPolarization.CROSS_POLARIZATION_LOSS_DB

    /** Gain offset from the antenna's azimuth pattern at the given bearing. */
    fun gainOffsetDb(bearing: Double): Double =
        antenna.azimuthPattern.gainOffsetDb(bearing, dipoleAxisBearingDegrees)

    /**
     * Adds the antenna's radiation-center offset to the mount height; for example, a 1.524 m
     * mobile mount with a 1.0 m offset gives 2.524 m.
     */
    val effectiveHeightMeters: Double
        get() = mountHeightMeters + antenna.radiationCenterAboveMountMeters

    /**
     * Adds antenna gain in dBi to the clamped power's dBm value, so a 3 dBi antenna raises EIRP by
     * 3 dB.
     */
    val eirpDbm: Double get() = CbPower.dbm(powerWatts) + gainDbi

    /**
     * The model type is always SIMPLE_LINE_OF_SIGHT here. With a polarization mismatch, a 0 dBi
     * receiver becomes -20 dBi.
     */
    fun siteParameters(
        location: GeoCoordinate,
        maxRangeKm: Double,
        receiverHeightMeters: Double,
        receiverGainDbi: Double
    ): SiteParameters = SiteParameters(
        location = location,
        antennaHeightAboveGroundMeters = effectiveHeightMeters,
        antennaGainDbi = gainDbi,
        transmitPowerWatts = powerWatts,
        frequencyMHz = channel.frequencyMHz,
        maxAnalysisRangeKm = maxRangeKm,
        propagationModel = PropagationModelType.SIMPLE_LINE_OF_SIGHT,
        receiverHeightAboveGroundMeters = receiverHeightMeters,
        receiverAntennaGainDbi = receiverGainDbi - polarizationLossDb
    )

    /** Range over flat ground, without terrain effects. */
    fun flatGroundRangeKm(
        band: CoverageBand,
        receiverHeightMeters: Double,
        receiverGainDbi: Double
    ): Double = CbRange.flatGroundRangeKm(
        eirpDbm = eirpDbm,
        receiverGainDbi = receiverGainDbi - polarizationLossDb,
        frequencyMHz = channel.frequencyMHz,
        transmitterHeightMeters = effectiveHeightMeters,
        receiverHeightMeters = receiverHeightMeters,
        thresholdDbm = band.minimumScore
    )
}
