/*
 * Describes one coverage tier with its minimum score threshold and display color.
 */
package com.obvivia.rangefinder.core

data class CoverageBand(
    val id: String,
    val label: String,
    val strength: Int,
    val minimumScore: Double,
    val color: Rgba
)
