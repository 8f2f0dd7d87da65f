/*
 * Pairs a distance along the path with the ground elevation there, both in meters.
 */
package com.obvivia.rangefinder.core

data class TerrainProfilePoint(
    val distanceMeters: Double,
    val groundElevationMeters: Double,
)
