/*
 * Edits the repeater's antenna gain, height and transmit power as text bound to the view model.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.runtime.Composable
import com.obvivia.rangefinder.core.UnitSystem

internal class RepeaterGainFields(private val vm: RepeaterViewModel, private val u: UnitSystem) {
    @Composable
    fun Content() {
        NumberField("Antenna gain", vm.gainText, "dBi", { vm.gainText = it })
        NumberField("Antenna height above ground", vm.heightText, u.heightUnitLabel, { vm.heightText = it })
        // Power is always in watts, whatever unit system is chosen.
        NumberField("Transmit power", vm.powerText, "watts", { vm.powerText = it })
    }
}
