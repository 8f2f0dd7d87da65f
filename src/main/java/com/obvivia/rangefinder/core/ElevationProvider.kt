/*
 * Supplies ground elevation in meters for a coordinate; calls may suspend.
 */
package com.obvivia.rangefinder.core

interface ElevationProvider {
    suspend fun elevationMeters(at: GeoCoordinate): Double
}
