/*
 * Fetches a RepeaterViewModel through Compose's viewModel() and passes it to RepeaterApp, so the
 * same model survives recomposition and configuration changes.
 */
package com.obvivia.rangefinder

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obvivia.rangefinder.ui.RepeaterApp
import com.obvivia.rangefinder.ui.RepeaterViewModel

@Composable
fun AppContent() {
    val viewModel: RepeaterViewModel = viewModel()
    RepeaterApp(viewModel)
}
