/*
 * Adapts RepeaterViewModel.applyLocation into a function object that takes a GeoCoordinate and
 * returns nothing.
 */
package com.obvivia.rangefinder.ui

import com.obvivia.rangefinder.core.GeoCoordinate

internal class ApplyLocationFunction(private val vm: RepeaterViewModel) : Function1<GeoCoordinate, Unit> {
    override fun invoke(location: GeoCoordinate) = vm.applyLocation(location)
}
