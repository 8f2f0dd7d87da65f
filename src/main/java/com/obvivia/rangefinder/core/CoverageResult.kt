/*
 * Holds site parameters, strength-sorted bands and per-bearing reach distances.
 */
package com.obvivia.rangefinder.core

data class CoverageResult(
    val siteParameters: SiteParameters,
    val bands: List<CoverageBand>,
    val bearingSamples: List<BearingSample>,
)
