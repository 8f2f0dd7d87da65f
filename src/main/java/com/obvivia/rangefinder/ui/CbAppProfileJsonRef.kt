/*
 * Function object that returns the view model's profile as a JSON string.
 */
package com.obvivia.rangefinder.ui

internal class CbAppProfileJsonRef(
    private val vm: CbViewModel,
) : () -> String? {
    override fun invoke(): String? = vm.profileJson()
}
