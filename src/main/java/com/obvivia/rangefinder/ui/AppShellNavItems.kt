/*
 * Draws the two bottom navigation bar entries, and stores the chosen tab index in a mutable int
 * state that the caller owns and reads.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

/**
 * Tab indices are fixed: 0 is Line of Sight and 1 is CB Radio. The caller must map the same
 * numbers to screens, and any other value leaves both items unselected.
 */
@Composable
internal fun RowScope.AppShellNavItems(tab: MutableIntState) {
    NavigationBarItem(
        selected = tab.intValue == 0,
        onClick = { tab.intValue = 0 },
        icon = { Icon(Icons.Default.SignalCellularAlt, contentDescription = null) },
        label = { Text("Line of Sight") },
    )
    NavigationBarItem(
        selected = tab.intValue == 1,
        onClick = { tab.intValue = 1 },
        icon = { Icon(Icons.Default.SettingsInputAntenna, contentDescription = null) },
        label = { Text("CB Radio") },
    )
}
