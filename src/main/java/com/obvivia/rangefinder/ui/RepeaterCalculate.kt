/*
 * Shows a full-width button that runs the view model's calculation.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The screen's primary action: runs the view model's calculation.
 */
@Composable
fun RepeaterCalculate(vm: RepeaterViewModel) {
    // The method reference calls vm.calculate with no arguments on every click.
    Button(
        onClick = vm::calculate,
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Calculate & show coverage") }
}
