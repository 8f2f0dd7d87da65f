/*
 * Pairs a bearing in degrees with band boundary values keyed by string.
 */
package com.obvivia.rangefinder.core

data class BearingSample(val bearingDegrees: Double, val bandBoundaries: Map<String, Double>)
