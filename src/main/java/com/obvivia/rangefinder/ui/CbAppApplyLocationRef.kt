/*
 * Function object that passes a chosen coordinate straight to the view model's applyLocation.
 */
package com.obvivia.rangefinder.ui

import com.obvivia.rangefinder.core.GeoCoordinate

internal class CbAppApplyLocationRef(
    private val vm: CbViewModel,
) : (GeoCoordinate) -> Unit {
    override fun invoke(location: GeoCoordinate) {
        vm.applyLocation(location)
    }
}
