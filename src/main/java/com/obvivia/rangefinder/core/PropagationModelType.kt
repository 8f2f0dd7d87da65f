/*
 * Lists the selectable models, each with a string key, a display name, a description and the bands
 * that its evaluate output is sorted into. Band thresholds use the unit that model returns:
 * percent of Fresnel-zone clearance for line-of-sight and received power in dBm for diffraction.
 */
package com.obvivia.rangefinder.core

/**
 * The propagation-prediction methods that can be run, each with a matching
 * [PropagationModel] implementation.
 */
enum class PropagationModelType(val rawValue: String) {
    /**
     * fromRaw matches against rawValue, so changing it stops older strings from resolving.
     */
    SIMPLE_LINE_OF_SIGHT("simpleLineOfSight"),
    TERRAIN_DIFFRACTION("terrainDiffraction");

    val displayName: String
        get() = when (this) {
            SIMPLE_LINE_OF_SIGHT -> "Simple Line-of-Sight / Fresnel"
            TERRAIN_DIFFRACTION -> "Terrain Diffraction (Longley-Rice–based)"
        }

    val summary: String
        get() = when (this) {
            SIMPLE_LINE_OF_SIGHT ->
                "Checks whether the direct path is geometrically unobstructed and how much of the first Fresnel zone is clear, using terrain elevation and earth curvature. Fast, but ignores diffraction around obstacles — it tends to overestimate range in hilly terrain."
            TERRAIN_DIFFRACTION ->
                "Computes free-space path loss plus knife-edge diffraction loss over the actual terrain profile (the same core physics behind the NTIA Longley-Rice / ITM model). This is a from-scratch implementation of that physics, not the full NTIA ITM reference code — it does not model climate zones, ground conductivity, or statistical confidence levels the way the official ITM does."
        }

    /** The quality bands this model's values are classified into. */
    val bands: List<CoverageBand>
        get() = when (this) {
            // Thresholds are SimpleLOSModel clearance percentages: 0 or above is partial and 60 or
            // above counts as full. Strength ranks the bands, and bandMetrics lists the strongest
            // band first.
            SIMPLE_LINE_OF_SIGHT -> listOf(
                CoverageBand("los.marginal", "Partial Fresnel clearance", 1, 0.0, Rgba(0.35, 0.65, 0.95, 0.35)),
                CoverageBand("los.clear", "Full Fresnel clearance", 2, 60.0, Rgba(0.10, 0.30, 0.90, 0.45))
            )
            // Thresholds in dBm rise with strength; for example, -90 dBm reaches Good but not
            // Excellent.
            TERRAIN_DIFFRACTION -> listOf(
                CoverageBand("diff.marginal", "Marginal (-110 to -95 dBm)", 1, -110.0, Rgba(0.95, 0.55, 0.10, 0.35)),
                CoverageBand("diff.good", "Good (-95 to -80 dBm)", 2, -95.0, Rgba(0.95, 0.85, 0.10, 0.40)),
                CoverageBand("diff.excellent", "Excellent (>= -80 dBm)", 3, -80.0, Rgba(0.15, 0.75, 0.25, 0.45))
            )
        }

    companion object {
        /**
         * Returns null for a null or unknown string instead of throwing.
         */
        fun fromRaw(raw: String?): PropagationModelType? = entries.firstOrNull { it.rawValue == raw }
    }
}
