/*
 * Adapts RepeaterViewModel.changeUnits into a function object taking a UnitSystem.
 */
package com.obvivia.rangefinder.ui

import com.obvivia.rangefinder.core.UnitSystem

internal class ChangeUnitsFunction(private val vm: RepeaterViewModel) : Function1<UnitSystem, Unit> {
    override fun invoke(units: UnitSystem) = vm.changeUnits(units)
}
