/*
 * Entry activity: it turns on edge-to-edge drawing, then sets Compose content wrapped in
 * RangeFinderTheme so AppContent renders with the app's light or dark color scheme.
 */
package com.obvivia.rangefinder

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            RangeFinderTheme {
                AppContent()
            }
        }
    }
}
