/*
 * Draws one selectable segment per unit system in a single-choice row, highlighting the entry
 * equal to the stored current value and passing a clicked entry to the callback.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.obvivia.rangefinder.core.UnitSystem

/** Segmented buttons for each [UnitSystem], sharing the same selected state and callback. */
internal class UnitsSegmentContent(
    private val current: UnitSystem,
    private val onChange: (UnitSystem) -> Unit,
) {
    @Composable

    fun SingleChoiceSegmentedButtonRowScope.Content() {
        // The index and entry count choose each segment's shape, so the first and last segments
        // get the row's outer corners.
        UnitSystem.entries.forEachIndexed { index, system ->
            SegmentedButton(
                selected = system == current,
                onClick = { onChange(system) },
                shape = SegmentedButtonDefaults.itemShape(index, UnitSystem.entries.size),
            ) {
                // Shows the raw enum constant name.
                Text(system.name)
            }
        }
    }
}
