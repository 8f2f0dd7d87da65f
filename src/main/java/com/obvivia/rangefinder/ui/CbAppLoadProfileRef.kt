/*
 * Function object that passes a profile string to the view model's loadProfile.
 */
package com.obvivia.rangefinder.ui

internal class CbAppLoadProfileRef(
    private val vm: CbViewModel,
) : (String) -> Unit {
    override fun invoke(profile: String) {
        vm.loadProfile(profile)
    }
}
