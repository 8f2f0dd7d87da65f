/*
 * Builds a terrain profile by placing sampleCount evenly spaced points along a bearing from the
 * origin. It fetches every elevation concurrently, then pairs distances with elevations in their
 * original order.
 */
package com.obvivia.rangefinder.core

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Builds a [TerrainProfile] by sampling the ground elevation at evenly spaced
 * points along a bearing from the origin.
 */
class TerrainProfileSampler(private val elevationProvider: ElevationProvider) {

    suspend fun sampleProfile(
        origin: GeoCoordinate,
        bearingDegrees: Double,
        distanceMeters: Double,
        sampleCount: Int,
        transmitterAntennaHeightAGL: Double,
        receiverAntennaHeightAGL: Double,
        frequencyMHz: Double,
    ): TerrainProfile {
        // Two or more samples keep the divisor nonzero. For example, 5 samples over 1000 m give a
        // 250 m step and distances 0, 250, 500, 750 and 1000.
        require(sampleCount >= 2)
        val step = distanceMeters / (sampleCount - 1)

        val coordinates = (0 until sampleCount).map { index ->
            val distance = step * index
            // The first sample reuses the origin itself rather than projecting a zero-length move.
            val coordinate = if (distance == 0.0) {
                origin
            } else {
                GeoMath.destination(origin, bearingDegrees, distance)
            }
            distance to coordinate
        }

        // coroutineScope returns only after every lookup finishes. If one lookup throws, the
        // others are cancelled and the exception propagates.
        val elevations = coroutineScope {
            coordinates.map { (_, coordinate) ->
                async {
                    elevationProvider.elevationMeters(coordinate)
                }
            }.awaitAll()
        }

        // awaitAll keeps results in the same order as coordinates, so elevations[index] belongs to
        // the same sample.
        val points = coordinates.mapIndexed { index, (distance, _) ->
            TerrainProfilePoint(
                distanceMeters = distance,
                groundElevationMeters = elevations[index],
            )
        }

        return TerrainProfile(
            points = points,
            transmitterAntennaHeightAGL = transmitterAntennaHeightAGL,
            receiverAntennaHeightAGL = receiverAntennaHeightAGL,
            frequencyMHz = frequencyMHz,
        )
    }
}
