/*
 * Lays out the CB receive-side inputs: the analysis radius, the receiver antenna height and gain,
 * and the polarization. Each field reads its current text or value from the view model and assigns
 * edits straight back to it. Captions around the fields state the model's limits.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.obvivia.rangefinder.cb.CbPolarization
import com.obvivia.rangefinder.core.UnitSystem

/** Analysis radius and receive-path assumptions. Defaults model a typical mobile station. */
internal class CbReceiverSettings(private val vm: CbViewModel, private val u: UnitSystem) {
    @Composable
    fun Content() {
        Caption("Line-of-sight only: shows where terrain doesn't block the direct path and the signal is readable, using ground-reflection (plane-earth) loss. It does not model skip, buildings or trees, or receiver noise, which commonly raises the signal needed for a readable contact, especially in cities.")
        // Values stay as raw text in the view model, and this section only shows and stores them.
        // The unit label follows the chosen unit system.
        NumberField("Analysis radius", vm.rangeText, u.distanceUnitLabel, { vm.rangeText = it })
        Text("Receiver assumptions", style = MaterialTheme.typography.labelLarge)
        // The height label changes with the unit system, but the gain label below is always dBi.
        NumberField("Receiver antenna height", vm.rxHeightText, u.heightUnitLabel, { vm.rxHeightText = it })
        NumberField("Receiver antenna gain", vm.rxGainText, "dBi", { vm.rxGainText = it })
        // Offers every CbPolarization entry, labelled by its displayName.
        Dropdown(
            "Receiver polarization",
            CbPolarization.entries,
            vm.receiverPolarization,
            { it.displayName },
            { vm.receiverPolarization = it },
        )
        Caption("Defaults represent a typical mobile station on the other end. Feedline loss isn't modeled.")
    }
}
