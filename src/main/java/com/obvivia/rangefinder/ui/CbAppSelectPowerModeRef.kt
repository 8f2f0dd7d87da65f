/*
 * Function object that passes a chosen power mode straight to the view model's selectPowerMode.
 */
package com.obvivia.rangefinder.ui

import com.obvivia.rangefinder.cb.CbPowerMode

internal class CbAppSelectPowerModeRef(
    private val vm: CbViewModel,
) : (CbPowerMode) -> Unit {
    override fun invoke(mode: CbPowerMode) {
        vm.selectPowerMode(mode)
    }
}
