/*
 * Holds one link's ground samples and derives the path length and both antenna heights above sea
 * level from the first and last points. An empty point list falls back to 0.0 for both distance
 * and ground height.
 */
package com.obvivia.rangefinder.core

/**
 * Terrain profile of a single radio link: the ground points from the transmitter
 * to the receiver, both antenna heights above local ground and the frequency.
 */
data class TerrainProfile(
    val points: List<TerrainProfilePoint>,
    val transmitterAntennaHeightAGL: Double,
    val receiverAntennaHeightAGL: Double,
    val frequencyMHz: Double,
) {
    /**
     * This assumes the points are ordered outward from the transmitter, so the last point's
     * distance is the path length.
     */
    val totalDistanceMeters: Double
        get() = points.lastOrNull()?.distanceMeters ?: 0.0

    val transmitterHeightASL: Double
        get() = (points.firstOrNull()?.groundElevationMeters ?: 0.0) + transmitterAntennaHeightAGL

    val receiverHeightASL: Double
        get() = (points.lastOrNull()?.groundElevationMeters ?: 0.0) + receiverAntennaHeightAGL

    /**
     * Returns the profile truncated at [index] (inclusive). The receiver becomes
     * the intermediate ground point at [index].
     */
    fun truncated(index: Int): TerrainProfile =
        copy(points = points.subList(0, index + 1))
}
