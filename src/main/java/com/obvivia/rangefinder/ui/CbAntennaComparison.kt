/*
 * Lists every row of the view model's antenna comparison as a tappable card, drawn with the
 * current unit system. The selected row is highlighted. A tap selects that antenna and starts a
 * calculation, but only when a station location is set and no calculation is running.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obvivia.rangefinder.core.UnitSystem

// MARK: Antenna comparison — each antenna's predicted reach at current settings

@Composable
internal fun CbAntennaComparison(
    vm: CbViewModel,
    system: UnitSystem,
) {
    // The category's display name is lowercased so it reads naturally in the middle of the caption
    // sentence.
    val category = vm.category.displayName.lowercase()
    Caption(
        "Tap an antenna to select it and calculate its coverage on the map. " +
            "Figures are the estimated reach over flat, open ground for each $category antenna, " +
            "at your current power, mount height, channel and gain setting.",
    )
    // This warning shows while the location is missing, and the cards below stay disabled for as
    // long as it does.
    if (vm.siteLocation == null) {
        ErrorText("Enter a valid station location above to calculate.")
    }
    vm.antennaComparison.forEach { row ->
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !vm.isCalculating && vm.siteLocation != null) {
                    vm.selectAntennaAndCalculate(row.antenna.id)
                },
            colors = CardDefaults.cardColors(
                containerColor = if (row.isSelected) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surface
                },
            ),
        ) {
            CbAntennaRowContent(row, system)
        }
    }
    Caption("Terrain can only reduce these figures; real-world noise usually does too.")
}
