/*
 * Builds the app's Material 3 theme by picking a dark or light scheme from the system setting.
 * Each scheme overrides only primary and primaryContainer, so every other color role keeps the
 * Material defaults.
 */
package com.obvivia.rangefinder

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Brand green, used as the light scheme's primary color.
private val IfpGreen = Color(0xFF1E7A34)

@Composable
fun RangeFinderTheme(content: @Composable () -> Unit) {
    // Follow the phone's light/dark setting.
    val colorScheme = if (isSystemInDarkTheme()) {
        darkColorScheme(
            primary = Color(0xFF6FD08A),
            primaryContainer = Color(0xFF1E5A2C)
        )
    } else {
        lightColorScheme(
            primary = IfpGreen,
            primaryContainer = Color(0xFFCFEFD6)
        )
    }
    // Whatever content is passed in is drawn inside the chosen scheme; MainActivity wraps
    // AppContent with it.
    MaterialTheme(colorScheme = colorScheme, content = content)
}
