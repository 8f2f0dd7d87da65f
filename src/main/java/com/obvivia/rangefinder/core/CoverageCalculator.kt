/*
 * Estimates, for evenly spaced compass bearings around a site, the farthest distance each
 * signal-strength band reaches. Each bearing runs in its own coroutine, which samples a terrain
 * profile outward, scores every growing prefix with the propagation model and keeps the largest
 * qualifying distance per band. Results come back in bearing order with the sorted bands and the
 * original parameters.
 */
package com.obvivia.rangefinder.core

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Ray-casts out from the site and determines how far each signal-strength band reaches in each
 * direction.
 */
class CoverageCalculator(
    elevationProvider: ElevationProvider,
    val bearingCount: Int = 72,
    val samplesPerBearing: Int = 120,
) {
    private val sampler = TerrainProfileSampler(elevationProvider)

    /**
     * Builds the model from the site's propagation settings and uses that model's own bands, with
     * no per-bearing gain offset.
     */
    suspend fun computeCoverage(
        parameters: SiteParameters,
        progress: ((Double) -> Unit)? = null,
    ): CoverageResult {
        val model = PropagationModelFactory.make(parameters.propagationModel)
        return computeCoverage(
            parameters,
            model,
            parameters.propagationModel.bands,
            progress = progress,
        )
    }

    suspend fun computeCoverage(
        parameters: SiteParameters,
        model: PropagationModel,
        unsortedBands: List<CoverageBand>,
        gainOffsetDbForBearing: ((Double) -> Double)? = null,
        progress: ((Double) -> Unit)? = null,
    ): CoverageResult = coroutineScope {
        // The result lists bands in ascending strength order, whatever the input order.
        val bands = unsortedBands.sortedBy { it.strength }
        val maxRangeMeters = parameters.maxAnalysisRangeKm * 1000.0
        // With the default 72 bearings the step is 5 degrees: 0, 5, ..., 355.
        val bearingStepDegrees = 360.0 / bearingCount
        // Counts finished bearings across concurrent coroutines so progress reports a fraction up
        // to 1.
        val counter = AtomicInteger(0)

        val samples = (0 until bearingCount).map { bearingIndex ->
            async {
                val bearing = bearingIndex * bearingStepDegrees
                val profile = sampler.sampleProfile(
                    origin = parameters.location,
                    bearingDegrees = bearing,
                    distanceMeters = maxRangeMeters,
                    sampleCount = samplesPerBearing,
                    transmitterAntennaHeightAGL = parameters.antennaHeightAboveGroundMeters,
                    receiverAntennaHeightAGL = parameters.receiverHeightAboveGroundMeters,
                    frequencyMHz = parameters.frequencyMHz,
                )

                // A band never reached on this bearing keeps a distance of 0.
                val scored = mutableMapOf<String, Double>()
                for (band in bands) scored[band.id] = 0.0

                // The optional offset changes the gain for this bearing only; the result keeps the
                // unmodified parameters.
                val bearingParameters = parameters.copy(
                    antennaGainDbi = parameters.antennaGainDbi + (gainOffsetDbForBearing?.invoke(bearing) ?: 0.0)
                )

                // A band keeps the farthest passing distance, even when nearer points failed.
                for (index in 1 until profile.points.size) {
                    val truncated = profile.truncated(index)
                    val strength = model.evaluate(truncated, bearingParameters)
                    val distance = truncated.totalDistanceMeters
                    for (band in bands) {
                        if (strength >= band.minimumScore && distance > (scored[band.id] ?: 0.0)) {
                            scored[band.id] = distance
                        }
                    }
                }

                progress?.invoke(counter.incrementAndGet().toDouble() / bearingCount)
                BearingSample(bearing, scored)
            }
        }.awaitAll()

        CoverageResult(parameters, bands, samples)
    }
}
