/*
 * Function object that passes a chosen unit system straight to the view model's changeUnits.
 */
package com.obvivia.rangefinder.ui

import com.obvivia.rangefinder.core.UnitSystem

internal class CbAppChangeUnitsRef(
    private val vm: CbViewModel,
) : (UnitSystem) -> Unit {
    override fun invoke(units: UnitSystem) {
        vm.changeUnits(units)
    }
}
