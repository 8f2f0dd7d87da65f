/*
 * Shows the repeater form's inputs and writes each edit straight back to the view model. The model
 * picker comes first, then the analysis radius and the receiver fields. Unit labels come from the
 * given unit system.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.obvivia.rangefinder.core.PropagationModelType
import com.obvivia.rangefinder.core.UnitSystem

@Composable
fun RepeaterInputs(vm: RepeaterViewModel, u: UnitSystem) {
    Dropdown("Propagation model", PropagationModelType.entries, vm.model, { it.displayName }, { vm.model = it })
    // Shows the summary of whichever model the view model currently holds.
    Caption(vm.model.summary)
    // The label follows the unit system, but the field stores only raw text in vm.rangeText and
    // does no conversion here.
    NumberField(
        "Analysis radius", vm.rangeText, u.distanceUnitLabel,
        onValueChange = { vm.rangeText = it },
    )
    Text("Receiver assumptions", style = MaterialTheme.typography.labelLarge)
    NumberField(
        "Receiver height", vm.rxHeightText, u.heightUnitLabel,
        onValueChange = { vm.rxHeightText = it },
    )
    NumberField(
        "Receiver antenna gain", vm.rxGainText, "dBi",
        onValueChange = { vm.rxGainText = it },
    )
    Caption(
        "Defaults represent a typical mobile/handheld station. Not modeled: " +
            "feedline/connector loss.",
    )
}
