/*
 * Exposes RepeaterViewModel.profileJson as a no-argument function returning text.
 */
package com.obvivia.rangefinder.ui

internal class ProfileJsonFunction(private val vm: RepeaterViewModel) : Function0<String?> {
    override fun invoke(): String? = vm.profileJson()
}
