/*
 * Turns a coverage result into wedge polygons for the map. It loops over every band, and within
 * each band over every pair of neighbouring bearing samples. Each point is placed from the site
 * with GeoMath.destination.
 */
package com.obvivia.rangefinder.ui

import com.obvivia.rangefinder.core.CoverageResult
import com.obvivia.rangefinder.core.GeoMath

/**
 * Produces the "slice" polygons the map draws for each band.
 *
 * Each [CoverageSector] is a polygon whose first point is the site itself and
 * whose outer edge is an arc between two consecutive bearings, interpolated
 * linearly between the band's boundary distances at those bearings.
 *
 * The result is ordered by ascending [CoverageSector.strength].
 */
object SectorPolygonBuilder {

    /** Number of arc segments between adjacent bearings, per band. */
    private const val ARC_SUBDIVISIONS = 3

    fun build(result: CoverageResult): List<CoverageSector> {
        val samples = result.bearingSamples
        // With exactly two samples, the wrap gives the pairs (0,1) and (1,0).
        if (samples.size < 2) return emptyList()
        val center = result.siteParameters.location
        val sectors = mutableListOf<CoverageSector>()

        for (band in result.bands) {
            // Consecutive bearing pairs, wrapping from the last sample back to the first.
            for (i in samples.indices) {
                val a = samples[i]
                val b = samples[(i + 1) % samples.size]
                // A missing boundary for this band counts as zero reach.
                val farA = a.bandBoundaries[band.id] ?: 0.0
                val farB = b.bandBoundaries[band.id] ?: 0.0
                // If only one edge is zero, the wedge narrows to the site on that side.
                if (farA <= 0.0 && farB <= 0.0) continue
                val ring = mutableListOf(center)
                for (k in 0..ARC_SUBDIVISIONS) {
                    // t takes the values 0, 1/3, 2/3 and 1, so each edge pair gives four arc
                    // points.
                    val t = k.toDouble() / ARC_SUBDIVISIONS
                    val bearing = interpolateBearing(a.bearingDegrees, b.bearingDegrees, t)
                    // For example, farA 10 and farB 4 give distances of 10, 8, 6 and 4.
                    val distance = farA + (farB - farA) * t
                    // Points with no reach collapse onto the site and are skipped.
                    if (distance > 0.0) ring += GeoMath.destination(center, bearing, distance)
                }
                // Fewer than three points would not form a polygon.
                if (ring.size >= 3) sectors += CoverageSector(band.id, band.color, band.strength, ring)
            }
        }
        // The sort is stable, so sectors of equal strength keep their band and bearing order.
        return sectors.sortedBy { it.strength }
    }

    /** Interpolates along the shorter way round the compass between [a] and [b]. */
    private fun interpolateBearing(a: Double, b: Double, t: Double): Double {
        // For example, a=350 and b=10 give d=-340, which becomes +20; t=0.5 then gives 360. The
        // result is not wrapped back into 0..360.
        var d = b - a
        if (d > 180.0) d -= 360.0
        return a + (if (d < -180.0) d + 360 else d) * t
    }
}
