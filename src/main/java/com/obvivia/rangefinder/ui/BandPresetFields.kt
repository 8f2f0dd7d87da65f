/*
 * Lets the user pick a band preset and edit the frequency in MHz, both stored on the view model.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.runtime.Composable
import com.obvivia.rangefinder.core.BandPreset

internal class BandPresetFields(private val vm: RepeaterViewModel) {
    @Composable
    fun Content() {
        // A choice goes through applyBandPreset rather than a plain assignment to bandPreset.
        Dropdown(
            "Band preset",
            BandPreset.entries,
            vm.bandPreset,
            BandPreset::label,
            vm::applyBandPreset,
        )
        // The caption appears only when the selected preset has a note.
        vm.bandPreset.note?.let { Caption(it) }
        NumberField("Frequency", vm.frequencyText, "MHz", { vm.frequencyText = it })
    }
}
