/*
 * Maps each model type to its singleton model; the exhaustive when must handle every new entry.
 */
package com.obvivia.rangefinder.core

object PropagationModelFactory {
    fun make(type: PropagationModelType): PropagationModel = when (type) {
        PropagationModelType.SIMPLE_LINE_OF_SIGHT -> SimpleLOSModel
        PropagationModelType.TERRAIN_DIFFRACTION -> TerrainDiffractionModel
    }
}
