/*
 * Function object that passes raw power field text to the view model.
 */
package com.obvivia.rangefinder.ui

internal class CbAppPowerTextRef(
    private val vm: CbViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        vm.onPowerTextChanged(p1)
    }
}
