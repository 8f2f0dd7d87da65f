/*
 * Describes one antenna's geometry and gain. The catalog supplies the instances, and callers
 * choose which gain basis to read. Radiation centre height is length times fraction; for example,
 * 2.7178 m × 0.64 ≈ 1.74 m for the 107-inch whip.
 */
package com.obvivia.rangefinder.cb

/**
 * One CB antenna: its physical length, where along it the radiation is
 * centred, and its gain as estimated and as claimed by the manufacturer.
 */
data class CbAntenna(
    val id: String,
    val name: String,
    val category: CbSetupCategory,
    val lengthMeters: Double,
    val radiationCenterFraction: Double,
    val realisticGainDbi: Double,
    val claimedGainDbi: Double?,
    /** Where the realistic figure came from. */
    val gainBasisNote: String,
    /** Polarization of the antenna's element. */
    val polarization: CbPolarization = CbPolarization.VERTICAL,
    /** How the antenna's gain varies with bearing. */
    val azimuthPattern: CbAzimuthPattern = CbAzimuthPattern.OMNIDIRECTIONAL,
) {
    /** Height of the radiating element above the mount. */
    val radiationCenterAboveMountMeters: Double
        get() = lengthMeters * radiationCenterFraction

    /** Gain under the requested basis. A null claim falls back to the estimate. */
    fun gainDbi(basis: CbGainBasis): Double = when (basis) {
        // Only the claim is nullable, so this branch returns the realistic estimate when there is
        // no claim. Every catalog antenna except the Antron 99 therefore gives the same gain under
        // either basis.
        CbGainBasis.MANUFACTURER_CLAIM -> claimedGainDbi ?: realisticGainDbi
        CbGainBasis.REALISTIC_ESTIMATE -> realisticGainDbi
    }
}
