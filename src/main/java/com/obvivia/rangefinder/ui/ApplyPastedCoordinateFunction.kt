/*
 * Adapts RepeaterViewModel.applyPastedCoordinate into a no-argument function object.
 */
package com.obvivia.rangefinder.ui

internal class ApplyPastedCoordinateFunction(private val vm: RepeaterViewModel) : Function0<Unit> {
    override fun invoke() = vm.applyPastedCoordinate()
}
