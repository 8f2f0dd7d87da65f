package com.obvivia.rangefinder.ui

import com.obvivia.rangefinder.core.GeoCoordinate
import com.obvivia.rangefinder.core.Rgba

/** One coverage sector for a band. */
data class CoverageSector(
    val bandId: String,
    val color: Rgba,
    val strength: Int,
    val points: List<GeoCoordinate>,
)
