/*
 * Function object that runs the view model's applyPastedCoordinate with no arguments.
 */
package com.obvivia.rangefinder.ui

internal class CbAppApplyPastedRef(
    private val vm: CbViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.applyPastedCoordinate()
    }
}
