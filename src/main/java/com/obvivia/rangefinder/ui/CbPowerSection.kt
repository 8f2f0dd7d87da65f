/*
 * Builds the power controls. A power-type dropdown and a watts field write back to the view model
 * through function objects. Below them come an optional limit warning, a limit notice and an EIRP
 * summary, all read from the view model's current state.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.runtime.Composable

import com.obvivia.rangefinder.cb.CbPower
import com.obvivia.rangefinder.cb.CbPowerMode
import com.obvivia.rangefinder.core.fmt1

@Composable
internal fun CbPowerSection(vm: CbViewModel) {
    Dropdown(
        label = "Power type",
        options = CbPowerMode.entries,
        selection = vm.powerMode,
        optionLabel = { it.displayName },
        onSelect = CbAppSelectPowerModeRef(vm),
    )
    NumberField(
        label = "Power",
        value = vm.powerText,
        suffix = "watts",
        onValueChange = CbAppPowerTextRef(vm),
    )
    // The error line appears only when the view model supplies warning text; a null value shows
    // nothing.
    vm.powerLimitWarning?.let { ErrorText(it) }
    if (vm.showPowerLimitNotice) {
        Caption(CbPower.APP_LIMIT_MESSAGE)
    }
    // EIRP is shown in dBm and also converted back to watts with CbPower.watts, each value
    // formatted by fmt1.
    Caption(
        "EIRP ${fmt1(vm.setup.eirpDbm)} dBm (${fmt1(CbPower.watts(vm.setup.eirpDbm))} W). " +
            "FCC Part 95 limits: 4 W carrier (AM/FM), 12 W PEP (SSB). " +
            "SSB is calculated on its peak envelope power, which is what a voice peak puts on the air. " +
            "You can enter any power up to the app's 1,000 W limit.",
    )
}
