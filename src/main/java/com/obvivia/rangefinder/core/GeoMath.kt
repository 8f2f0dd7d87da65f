/*
 * Spherical-Earth helpers that take and return GeoCoordinate values in degrees and convert to
 * radians internally. Distance, bearing and destination use the mean radius, while the curvature
 * bulge uses the 4/3 effective radius meant for refracted radio paths.
 */
package com.obvivia.rangefinder.core

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Spherical-Earth geodesy helpers (great-circle math, bearing from a point, destination point)
 * and earth-curvature math.
 */
object GeoMath {
    /**
     * The mean radius keeps distance and destination purely geometric; only earthBulgeMeters uses
     * the effective radius.
     */
    const val EARTH_RADIUS_METERS = 6_371_000.0

    /**
     * Effective radius of the Earth (4/3 Re), accounting for standard atmospheric refraction
     * bending a radio path toward the ground.
     */
    const val EFFECTIVE_EARTH_RADIUS_METERS = (4.0 / 3.0) * EARTH_RADIUS_METERS

    fun degreesToRadians(d: Double): Double = d * Math.PI / 180.0
    fun radiansToDegrees(r: Double): Double = r * 180.0 / Math.PI

    /**
     * Vertical offset (m) at distance `distanceFromOriginMeters` along a path from that
     * point to one `distanceToEndMeters` away, caused by the Earth's curvature bulging
     * upward between the two endpoints.
     */
    fun earthBulgeMeters(distanceFromOriginMeters: Double, distanceToEndMeters: Double): Double =
        (distanceFromOriginMeters * distanceToEndMeters) / (2.0 * EFFECTIVE_EARTH_RADIUS_METERS)

    /** Great-circle (haversine) distance between two points, in meters. */
    fun distanceMeters(a: GeoCoordinate, b: GeoCoordinate): Double {
        val lat1 = degreesToRadians(a.latitude)
        val lat2 = degreesToRadians(b.latitude)
        val dLon = degreesToRadians(b.longitude - a.longitude)

        // The haversine term h lies in [0, 1]: sin² of half the latitude difference plus the
        // cosine-weighted sin² of half the longitude difference.
        val h = sin((lat2 - lat1) / 2) * sin((lat2 - lat1) / 2) +
                cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
        // The atan2 form of 2·asin(√h) stays well conditioned near antipodal points. Example: one
        // degree of latitude at a fixed longitude gives about 111.2 km.
        return 2 * EARTH_RADIUS_METERS * atan2(sqrt(h), sqrt(1 - h))
    }

    /** Initial bearing from `a` to `b`, in degrees (0 = north, clockwise). */
    fun initialBearingDegrees(a: GeoCoordinate, b: GeoCoordinate): Double {
        val lat1 = degreesToRadians(a.latitude)
        val lat2 = degreesToRadians(b.latitude)
        val dLon = degreesToRadians(b.longitude - a.longitude)

        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        // atan2 yields -180..180; adding 360 and taking the remainder maps it to [0, 360), so due
        // west (-90) becomes 270.
        return (radiansToDegrees(atan2(y, x)) + 360.0) % 360.0
    }

    /** Destination point traveling `distanceMeters` from `origin` at `bearingDegrees` (0 = north). */
    fun destination(origin: GeoCoordinate, bearingDegrees: Double, distanceMeters: Double): GeoCoordinate {
        // Arc length divided by the mean radius gives the central angle in radians.
        val angularDistance = distanceMeters / EARTH_RADIUS_METERS
        val bearing = degreesToRadians(bearingDegrees)
        val lat1 = degreesToRadians(origin.latitude)
        val lon1 = degreesToRadians(origin.longitude)

        val sinLat2 = sin(lat1) * cos(angularDistance) + cos(lat1) * sin(angularDistance) * cos(bearing)
        val lat2 = asin(sinLat2)
        // The longitude change from the spherical destination formula is added to the start, so
        // the sum can fall outside ±180° before normalization.
        val lon2 = lon1 + atan2(
            sin(bearing) * sin(angularDistance) * cos(lat1),
            cos(angularDistance) - sin(lat1) * sinLat2
        )

        // Degrees, normalized to [-180, 180].
        val lonDeg = (radiansToDegrees(lon2) + 540.0) % 360.0 - 180.0
        // Example of the normalization above: a raw 190° longitude gives (730 % 360) − 180 = −170.
        return GeoCoordinate(radiansToDegrees(lat2), lonDeg)
    }
}
