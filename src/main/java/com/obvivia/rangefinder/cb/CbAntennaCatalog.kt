/*
 * Holds a fixed set of antennas as constants and offers lookups by category and by id. Each entry
 * pairs a realistic gain estimate with an optional manufacturer claim and a note explaining where
 * the figure came from. CbAntenna.gainDbi chooses between the estimate and the claim. Both lookups
 * scan the list in declaration order.
 */
package com.obvivia.rangefinder.cb

/**
 * The antennas the app offers, mobile and base.
 */
object CbAntennaCatalog {

    /** Half-wave element length in metres (17.2 ft). */
    private const val HALF_WAVE = 5.24256

    /**
     * The baseline quarter-wave whip. Its 0.64 fraction puts the radiation centre about 1.74 m
     * above the mount, higher up the element than the loaded whips below, which use the midpoint.
     */
    val whip107 = CbAntenna(
        id = "whip107",
        name = "107\" stainless whip (1/4 wave)",
        category = CbSetupCategory.MOBILE,
        lengthMeters = 2.7178,
        radiationCenterFraction = 0.64,
        realisticGainDbi = 0.0,
        claimedGainDbi = null,
        gainBasisNote = "No manufacturer gain figure. Full-size quarter-wave: the baseline the loaded " +
            "antennas below are compared against. Estimated 0 dBi — a quarter-wave is nominally " +
            "0 dBd (2.15 dBi) over a good ground plane, but a vehicle body is small next to an " +
            "11 m wavelength."
    )

    /**
     * The gain follows 10·log10 of the quoted efficiency ratio: 10·log10(0.64) ≈ -1.94, stored as
     * -1.9 dB relative to the 0 dBi baseline.
     */
    val firestik3 = CbAntenna(
        id = "firestik3",
        name = "Firestik 3 ft (FS-3)",
        category = CbSetupCategory.MOBILE,
        lengthMeters = 0.9144000000000001,
        radiationCenterFraction = 0.50,
        realisticGainDbi = -1.9,
        claimedGainDbi = null,
        gainBasisNote = "Firestik publishes no gain. Estimate from an informal forum efficiency test " +
            "of a 3 ft Firestik (about 64% of a full quarter-wave, ≈ -1.9 dB). Not a lab measurement."
    )

    /**
     * The same derivation applies here: 10·log10(0.78) ≈ -1.08, stored as -1.1 dB. At 1.2192 m
     * with a 0.50 fraction, the radiation centre sits about 0.61 m above the mount.
     */
    val firestik4 = CbAntenna(
        id = "firestik4",
        name = "Firestik 4 ft (FS-4)",
        category = CbSetupCategory.MOBILE,
        lengthMeters = 1.2192,
        radiationCenterFraction = 0.50,
        realisticGainDbi = -1.1,
        claimedGainDbi = null,
        gainBasisNote = "Firestik publishes no gain. Estimate extrapolated from the same forum test " +
            "(about 78% of a full quarter-wave, ≈ -1.1 dB); the 4 ft model itself wasn't measured."
    )

    /**
     * This whip has the same 1.524 m length and midpoint centre as the Wilson 2000, so both have a
     * radiation centre about 0.76 m above the mount.
     */
    val firestik5 = CbAntenna(
        id = "firestik5",
        name = "Firestik 5 ft (FS-5)",
        category = CbSetupCategory.MOBILE,
        lengthMeters = 1.524,
        radiationCenterFraction = 0.50,
        realisticGainDbi = -0.5,
        claimedGainDbi = null,
        gainBasisNote = "Firestik publishes no gain. Estimate by analogy with a comparable 5 ft loaded " +
            "whip reported at about 92% of a full quarter-wave (≈ -0.4 dB)."
    )

    /**
     * 10·log10(0.92) ≈ -0.36, stored as -0.4 dB.
     */
    val wilson2000 = CbAntenna(
        id = "wilson2000",
        name = "Wilson 2000 (5 ft, center-loaded)",
        category = CbSetupCategory.MOBILE,
        lengthMeters = 1.524,
        radiationCenterFraction = 0.50,
        realisticGainDbi = -0.4,
        claimedGainDbi = null,
        gainBasisNote = "Wilson publishes no numeric gain (only \"higher gain performance\"). Estimate " +
            "by analogy with a comparable 5 ft loaded whip at about 92% of a full quarter-wave " +
            "(≈ -0.4 dB)."
    )

    /**
     * This is the only entry with a claim, so it is the only one whose gain changes with basis. It
     * returns 9.9 dBi under MANUFACTURER_CLAIM and 3.0 dBi under REALISTIC_ESTIMATE, a 6.9 dB gap.
     */
    val antron99 = CbAntenna(
        id = "antron99",
        name = "Antron 99 (A-99, ~17.5 ft)",
        category = CbSetupCategory.BASE,
        lengthMeters = 5.3340000000000005,
        radiationCenterFraction = 0.50,
        realisticGainDbi = 3.0,
        claimedGainDbi = 9.9,
        gainBasisNote = "Rated 9.9 dBi by the manufacturer/retailers. One retailer lists only " +
            "0–2.15 dBi, and independent forum posters dispute 9.9 dBi — a single vertical radiator " +
            "at 27 MHz isn't expected to reach it. The 3 dBi realistic figure is an estimate from " +
            "antenna theory, not a measurement."
    )

    /**
     * HALF_WAVE × 0.50 puts the radiation centre about 2.62 m above the mount. Its polarization
     * and pattern keep the vertical, omnidirectional defaults.
     */
    val verticalDipole = CbAntenna(
        id = "verticalDipole",
        name = "Vertical dipole (1/2 wave, ~17 ft)",
        category = CbSetupCategory.BASE,
        lengthMeters = HALF_WAVE,
        radiationCenterFraction = 0.50,
        realisticGainDbi = 2.15,
        claimedGainDbi = null,
        gainBasisNote = "A half-wave dipole is 0 dBd = 2.15 dBi — a textbook figure, not a product " +
            "claim. Ground reflections are handled separately by the path-loss model, so no extra " +
            "ground adjustment is applied here. Vertically polarized and equally strong in every " +
            "direction. Mount height is the bottom of the 17 ft element."
    )

    /**
     * A 0.0 fraction makes radiationCenterAboveMountMeters zero, so the mount height itself is the
     * wire height. This is the only entry that overrides polarization and azimuth pattern.
     */
    val horizontalDipole = CbAntenna(
        id = "horizontalDipole",
        name = "Horizontal dipole (1/2 wave, ~17 ft)",
        category = CbSetupCategory.BASE,
        lengthMeters = HALF_WAVE,
        radiationCenterFraction = 0.0,
        realisticGainDbi = 2.15,
        claimedGainDbi = null,
        gainBasisNote = "Textbook half-wave dipole gain: 2.15 dBi, but only broadside to the wire — " +
            "off its ends the signal falls away sharply (the map shows this figure-8). It is also " +
            "horizontally polarized, so against typical vertical mobile whips a cross-polarization " +
            "loss of about 20 dB is applied (change the receiver polarization under Receiver " +
            "assumptions). Mount height is the height of the wire.",
        polarization = CbPolarization.HORIZONTAL,
        azimuthPattern = CbAzimuthPattern.HORIZONTAL_DIPOLE
    )

    /**
     * The order here is the order antennas() returns and antenna() searches. All ids are distinct,
     * so antenna(id) matches at most one entry.
     */
    val all: List<CbAntenna> = listOf(
        whip107, firestik3, firestik4, firestik5,
        wilson2000, antron99, verticalDipole, horizontalDipole,
    )

    /**
     * The filter keeps declaration order. MOBILE yields the five whips, and BASE yields the Antron
     * 99 and the two dipoles.
     */
    fun antennas(category: CbSetupCategory): List<CbAntenna> = all.filter { it.category == category }

    /**
     * An unknown id gives null rather than an exception, so callers must handle a missing antenna.
     */
    fun antenna(id: String): CbAntenna? = all.firstOrNull { it.id == id }
}
