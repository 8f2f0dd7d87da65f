/*
 * Adapts RepeaterViewModel.loadProfile into a function taking the profile string.
 */
package com.obvivia.rangefinder.ui

internal class LoadProfileFunction(private val vm: RepeaterViewModel) : Function1<String, Unit> {
    override fun invoke(profile: String) = vm.loadProfile(profile)
}
