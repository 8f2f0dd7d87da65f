/*
 * Common contract that lets either model type be run through a single evaluate call.
 */
package com.obvivia.rangefinder.core

/**
 * Evaluates a terrain profile for the given site parameters, returning a value that is
 * classified against the model's coverage bands.
 */
interface PropagationModel {
    fun evaluate(profile: TerrainProfile, parameters: SiteParameters): Double
}
