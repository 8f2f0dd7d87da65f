/*
 * Estimates the received signal level for one link. evaluate subtracts free-space loss over the
 * whole path and a recursive knife-edge diffraction loss from the EIRP, then adds the receiver
 * antenna gain. diffractionLossDb finds the sample that rises highest above the straight line
 * between two endpoints and scores it with KnifeEdgeDiffraction. It then recurses into the spans
 * on each side until the depth budget is used up. endpointHeightASL gives antenna heights at the
 * two profile ends and bare ground height everywhere else.
 */
package com.obvivia.rangefinder.core

/**
 * Deterministic terrain-aware propagation model.
 *
 * Path loss is free-space loss from the model carrier frequency plus Deygout
 * diffraction loss at the dominant terrain ridges.
 */
object TerrainDiffractionModel : PropagationModel {

    /**
     * Maximum Deygout recursion depth: the main obstacle plus the secondary
     * obstacles on either side of it.
     */
    private const val MAX_RECURSION_DEPTH = 2

    override fun evaluate(profile: TerrainProfile, parameters: SiteParameters): Double {
        val totalDistance = profile.totalDistanceMeters
        // Paths of one meter or less, and profiles with fewer than two points, add no loss at all
        // and return EIRP plus receive gain unchanged.
        if (totalDistance <= 1.0 || profile.points.size < 2) {
            return parameters.eirpDbm + parameters.receiverAntennaGainDbi
        }

        val freeSpaceLoss = FreeSpacePathLoss.lossDb(totalDistance, profile.frequencyMHz)
        val diffractionLoss = diffractionLossDb(
            profile = profile,
            low = 0,
            high = profile.points.size - 1,
            depth = MAX_RECURSION_DEPTH,
        )

        return parameters.eirpDbm -
            (freeSpaceLoss + diffractionLoss) +
            parameters.receiverAntennaGainDbi
    }

    /**
     * Only index 0 and the last index get antenna height added, so a ridge used as a sub-span
     * endpoint is measured at its bare ground elevation.
     */
    private fun endpointHeightASL(index: Int, profile: TerrainProfile): Double =
        when (index) {
            0 -> profile.transmitterHeightASL
            profile.points.size - 1 -> profile.receiverHeightASL
            else -> profile.points[index].groundElevationMeters
        }

    private fun diffractionLossDb(
        profile: TerrainProfile,
        low: Int,
        high: Int,
        depth: Int,
    ): Double {
        // Adjacent indices have no interior sample that could obstruct the span.
        if (high - low <= 1) return 0.0
        val lowPoint = profile.points[low]
        val highPoint = profile.points[high]
        val spanMeters = highPoint.distanceMeters - lowPoint.distanceMeters
        if (spanMeters <= 0.0) return 0.0

        val lowEndpoint = endpointHeightASL(low, profile)
        val highEndpoint = endpointHeightASL(high, profile)

        var dominantIndex = -1
        var dominantDistToFirst = 0.0
        var dominantDistToLast = 0.0
        // This starts at the most negative value, so the first interior sample with positive
        // distances on both sides always replaces it.
        var dominantHeightAboveLine = -Double.MAX_VALUE

        for (sampleIndex in (low + 1) until high) {
            val point = profile.points[sampleIndex]
            val distToFirst = point.distanceMeters - lowPoint.distanceMeters
            val distToLast = highPoint.distanceMeters - point.distanceMeters
            if (distToFirst <= 0.0 || distToLast <= 0.0) continue
            val bulge = GeoMath.earthBulgeMeters(distToFirst, distToLast)
            // Earth bulge raises each sample relative to the chord, and the raise grows toward the
            // middle of the span.
            val effectiveHeight = point.groundElevationMeters + bulge
            val fraction = distToFirst / spanMeters
            // Linear interpolation along the chord: with endpoints at 100 m and 40 m and a
            // fraction of 0.25, the line height is 100 - 60 * 0.25 = 85 m.
            val straightLineHeight = lowEndpoint + (highEndpoint - lowEndpoint) * fraction
            val heightAboveLine = effectiveHeight - straightLineHeight
            if (heightAboveLine > dominantHeightAboveLine) {
                dominantHeightAboveLine = heightAboveLine
                dominantIndex = sampleIndex
                dominantDistToFirst = distToFirst
                dominantDistToLast = distToLast
            }
        }

        // If even the highest sample sits on or below the line, the span has no obstruction and
        // adds no loss.
        if (dominantIndex < 0 || dominantHeightAboveLine <= 0.0) return 0.0

        val wavelength = FreeSpacePathLoss.wavelengthMeters(profile.frequencyMHz)
        val nu = KnifeEdgeDiffraction.diffractionParameter(
            obstructionHeight = dominantHeightAboveLine,
            d1 = dominantDistToFirst,
            d2 = dominantDistToLast,
            wavelengthMeters = wavelength,
        )
        val mainLoss = KnifeEdgeDiffraction.diffractionLossDb(nu)
        // evaluate passes a depth of 2, so the calls reach depth 0 on the third level and at most
        // 1 + 2 + 4 edges contribute.
        if (depth <= 0) return mainLoss

        // Both halves share dominantIndex as an endpoint, so each secondary edge is judged against
        // a line drawn to the main ridge's ground height.
        val leftLoss = diffractionLossDb(profile, low, dominantIndex, depth - 1)
        val rightLoss = diffractionLossDb(profile, dominantIndex, high, depth - 1)
        return mainLoss + leftLoss + rightLoss
    }
}
