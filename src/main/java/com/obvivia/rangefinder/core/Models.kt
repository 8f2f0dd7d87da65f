/*
 * Reduces a coverage result to per-band maximum and average range in kilometres.
 */
package com.obvivia.rangefinder.core

/** Per-band maximum and average range (km) across all sampled bearings, strongest band first. */
fun CoverageResult.bandMetrics(): List<BandMetric> =
    bands.sortedByDescending { it.strength }.map { band ->
        val distances = bearingSamples.mapNotNull { it.bandBoundaries[band.id] }
        val maxRange = distances.maxOrNull() ?: 0.0
        val avgRange = if (distances.isEmpty()) 0.0 else distances.sum() / distances.size
        BandMetric(band.label, maxRange / 1000.0, avgRange / 1000.0)
    }
