/*
 * One antenna comparison card's text: the antenna, the gain it is figured with, its flat-ground
 * Good and Marginal reach in the chosen distance unit, and its note when it has one.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obvivia.rangefinder.core.UnitSystem
import com.obvivia.rangefinder.core.fmt1

@Composable
internal fun CbAntennaRowContent(row: CbViewModel.ComparisonRow, system: UnitSystem) {
    val unit = system.distanceUnitLabel
    Column(Modifier.padding(12.dp)) {
        Text(row.antenna.name, style = MaterialTheme.typography.titleSmall)
        Text(
            "${fmt1(row.gainDbi)} dBi · Good ${fmt1(system.distanceFromKilometers(row.goodKm))} $unit · " +
                "Marginal ${fmt1(system.distanceFromKilometers(row.marginalKm))} $unit",
        )
        row.note?.let { Caption(it) }
    }
}
