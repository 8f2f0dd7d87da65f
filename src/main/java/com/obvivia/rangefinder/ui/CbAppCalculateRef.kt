/*
 * Function object that runs the view model's calculate with no arguments.
 */
package com.obvivia.rangefinder.ui

internal class CbAppCalculateRef(
    private val vm: CbViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.calculate()
    }
}
