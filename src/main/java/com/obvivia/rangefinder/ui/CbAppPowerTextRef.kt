/*
 * Function object that passes raw power field text to the view model.
 */
package com.obvivia.rangefinder.ui

internal class CbAppPowerTextRef(
    private val vm: CbViewModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        vm.onPowerTextChanged(text)
    }
}
