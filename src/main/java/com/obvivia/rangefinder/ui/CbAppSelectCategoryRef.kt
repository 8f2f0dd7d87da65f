/*
 * Function object that passes a chosen setup category straight to the view model's selectCategory.
 */
package com.obvivia.rangefinder.ui

import com.obvivia.rangefinder.cb.CbSetupCategory

internal class CbAppSelectCategoryRef(
    private val vm: CbViewModel,
) : (CbSetupCategory) -> Unit {
    override fun invoke(category: CbSetupCategory) {
        vm.selectCategory(category)
    }
}
