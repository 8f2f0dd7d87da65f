/*
 * Walks the interior terrain samples and compares the straight transmitter-receiver line with
 * ground plus earth bulge. It returns the smallest clearance as a fraction of the local first
 * Fresnel-zone radius.
 */
package com.obvivia.rangefinder.core

import kotlin.math.min

/**
 * A deliberately simple "is this path geometrically clear?" propagation model.
 *
 * Returns the worst clearance along the path as a percentage of the first Fresnel-zone
 * radius: 100 or more means the zone is fully clear, 0 means terrain touches the direct
 * line, negative means terrain blocks the direct line.
 */
object SimpleLOSModel : PropagationModel {
    override fun evaluate(profile: TerrainProfile, parameters: SiteParameters): Double {
        val totalDistance = profile.totalDistanceMeters
        // A zero-length path or one with no interior samples has nothing that can obstruct it, so
        // full clearance is reported.
        if (totalDistance <= 0 || profile.points.size <= 2) return 100.0

        val txASL = profile.transmitterHeightASL
        val rxASL = profile.receiverHeightASL

        var worstClearance = Double.MAX_VALUE
        // The endpoints are skipped because the Fresnel radius is zero there.
        for (i in 1 until profile.points.lastIndex) {
            val p = profile.points[i]
            val d1 = p.distanceMeters
            val d2 = totalDistance - d1
            if (d1 <= 0 || d2 <= 0) continue

            val frac = d1 / totalDistance
            // Linear interpolation of the ray height: with tx at 100 m and rx at 50 m, the halfway
            // point gives 75 m.
            val rayLine = txASL + (rxASL - txASL) * frac
            // The bulge raises the effective obstacle, most of all at mid-path.
            val obsASL = p.groundElevationMeters + GeoMath.earthBulgeMeters(d1, d2)

            val firstZoneRadius = FresnelZone.firstZoneRadiusMeters(d1, d2, profile.frequencyMHz)
            if (firstZoneRadius <= 0) continue

            // Height of the direct ray above the terrain, as a percentage of the first
            // Fresnel-zone radius at this point.
            val clearance = ((rayLine - obsASL) / firstZoneRadius) * 100.0
            worstClearance = min(worstClearance, clearance)
        }

        // If the sentinel is still set, every interior point was skipped, and the path is treated
        // as fully clear.
        return if (worstClearance == Double.MAX_VALUE) 100.0 else worstClearance
    }
}
