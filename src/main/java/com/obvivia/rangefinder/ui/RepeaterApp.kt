/*
 * The app's shell: a top app bar with the logo and the app's name, a bottom bar that switches
 * between the Line of Sight tool (tab 0) and the CB tool (tab 1), and within each tool a
 * Parameters tab and a Map tab. A calculation that ends with a result shows the Map tab.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obvivia.rangefinder.R
import com.obvivia.rangefinder.cb.CbAntennaCatalog
import com.obvivia.rangefinder.cb.CbBands
import com.obvivia.rangefinder.cb.CbGainBasis
import com.obvivia.rangefinder.cb.CbSetupCategory
import com.obvivia.rangefinder.core.CoverageResult
import com.obvivia.rangefinder.core.UnitSystem
import com.obvivia.rangefinder.core.fmt1

/**
 * The tab state is created here and handed to the bottom bar's items, which change it; the body
 * shows only the selected tool, inset by the scaffold's padding so it clears both bars.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RepeaterApp(vm: RepeaterViewModel) {
    // 0 selects Line of Sight and any other value the CB tool. The state is only remembered, not
    // saved, so recreating the activity returns to tab 0.
    val tab = remember { mutableIntStateOf(0) }
    Scaffold(
        topBar = {
            TopAppBar(title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null content description makes accessibility services skip the logo; the
                    // app name beside it carries the meaning.
                    Image(painterResource(R.drawable.ifp_logo), contentDescription = null, Modifier.size(32.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(R.string.app_name))
                }
            })
        },
        bottomBar = { NavigationBar { AppShellNavItems(tab) } },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // viewModel() fetches the CB view model from the nearest ViewModelStoreOwner, the same
            // instance the tests get through ViewModelProvider(activity). Its values therefore
            // outlast tab switches, while the hidden tool's composables leave composition and drop
            // their remembered state, such as which inner tab was open.
            if (tab.intValue == 0) LineOfSightTool(vm) else CbTool(viewModel())
        }
    }
}

/**
 * Every parameter widget reads a view-model property and writes edits straight back to it. u is
 * read again on each recomposition, so a unit change relabels all fields at once.
 */
@Composable
private fun LineOfSightTool(vm: RepeaterViewModel) {
    val u = vm.unitSystem
    // The map takes its band list from the selected propagation model, so its legend follows the
    // model choice.
    ToolTabs(vm.coverageResult, { CoverageMap(vm.siteLocation, vm.coverageResult, vm.model.bands, vm.isCalculating) }) {
        NumberField("Latitude", vm.latText, "°") { vm.latText = it }
        NumberField("Longitude", vm.lonText, "°") { vm.lonText = it }
        // The paste and location widgets receive the view model's apply callbacks, so both paths
        // set the site through the view model.
        PasteCoordinateField(vm.pasteText, { vm.pasteText = it }, ApplyPastedCoordinateFunction(vm))
        UseMyLocationButton(ApplyLocationFunction(vm))
        UnitsRow(u, ChangeUnitsFunction(vm))
        BandPresetFields(vm).Content()
        RepeaterGainFields(vm, u).Content()
        RepeaterInputs(vm, u)
        // Error, status and progress sit directly above the Calculate button, where the user is
        // when pressing it.
        RunState(vm.errorMessage, vm.statusMessage, vm.isCalculating, vm.progress)
        RepeaterCalculate(vm)
        ProfileButtons("RepeaterProfile.json", ProfileJsonFunction(vm), LoadProfileFunction(vm))
        EmailResults(
            vm.callsign, { vm.callsign = it }, vm.notes, { vm.notes = it },
            RepeaterViewModel.EMAIL, EmailSubjectFunction(vm), EmailBodyFunction(vm),
        )
    }
}

/**
 * Built the same way as the Line of Sight tool, but the map always uses the full CB band list,
 * whatever the setup.
 */
@Composable
private fun CbTool(vm: CbViewModel) {
    val u = vm.unitSystem
    ToolTabs(vm.coverageResult, { CoverageMap(vm.siteLocation, vm.coverageResult, CbBands.all, vm.isCalculating) }) {
        NumberField("Latitude", vm.latText, "°") { vm.latText = it }
        NumberField("Longitude", vm.lonText, "°") { vm.lonText = it }
        PasteCoordinateField(vm.pasteText, { vm.pasteText = it }, CbAppApplyPastedRef(vm))
        UseMyLocationButton(CbAppApplyLocationRef(vm))
        UnitsRow(u, CbAppChangeUnitsRef(vm))
        Dropdown("Setup", CbSetupCategory.entries, vm.category, { it.displayName }, CbAppSelectCategoryRef(vm))
        // The options are the ids of the chosen category's catalog antennas with the custom id
        // appended last. Labels are found by catalog lookup, and any id the catalog does not hold
        // is shown as "Custom antenna".
        Dropdown(
            "Antenna",
            CbAntennaCatalog.antennas(vm.category).map { it.id } + CbViewModel.CUSTOM_ANTENNA_ID,
            vm.selectedAntennaId,
            { CbAntennaCatalog.antenna(it)?.name ?: "Custom antenna" },
            { vm.selectedAntennaId = it },
        )
        // Length and gain fields exist only for the custom antenna; catalog antennas bring their
        // own figures.
        if (vm.isCustomAntenna) {
            NumberField("Antenna length", vm.customLengthText, u.heightUnitLabel) { vm.customLengthText = it }
            NumberField("Antenna gain", vm.customGainText, "dBi") { vm.customGainText = it }
        }
        Dropdown("Gain figures", CbGainBasis.entries, vm.gainBasis, { it.displayName }, { vm.gainBasis = it })
        Caption(vm.antenna.gainBasisNote)
        // The label comes from the setup category, so the same value is named differently for each
        // setup.
        NumberField(vm.category.mountHeightLabel, vm.mountHeightText, u.heightUnitLabel) { vm.mountHeightText = it }
        // The axis bearing is asked for only when the chosen antenna is directional.
        if (vm.isDirectional) {
            NumberField("Dipole axis", vm.dipoleAxisText, "degrees") { vm.dipoleAxisText = it }
        }
        // The horizon is held in kilometres and converted to the chosen unit with one decimal, for
        // example "… mi" in imperial.
        Caption("Radio horizon: ${fmt1(u.distanceFromKilometers(vm.radioHorizonKm))} ${u.distanceUnitLabel}")
        CbPowerSection(vm)
        CbChannelSection(vm).Content()
        CbReceiverSettings(vm, u).Content()
        CbAntennaComparison(vm, u)
        RunState(vm.errorMessage, vm.statusMessage, vm.isCalculating, vm.progress)
        Button(onClick = CbAppCalculateRef(vm), modifier = Modifier.fillMaxWidth()) { Text("Calculate & show coverage") }
        // Each tool suggests its own file name, so the two tools' profiles stay apart.
        ProfileButtons("CBProfile.json", CbAppProfileJsonRef(vm), CbAppLoadProfileRef(vm))
        EmailResults(
            vm.callsign, { vm.callsign = it }, vm.notes, { vm.notes = it },
            CbViewModel.EMAIL, CbAppEmailSubjectRef(vm), CbAppEmailBodyRef(vm),
        )
    }
}

/** The Parameters and Map tabs of one tool; a new result switches to the map. */
@Composable
private fun ToolTabs(
    result: CoverageResult?,
    map: @Composable () -> Unit,
    parameters: @Composable ColumnScope.() -> Unit,
) {
    // Remembered per tool, so it starts on Parameters each time the tool enters composition.
    var showMap by remember { mutableStateOf(false) }
    // Keyed on the result, the effect runs on first composition and whenever the result changes:
    // any non-null result opens the map, including one already there when the tool is shown, while
    // a null result leaves the tab as it is.
    LaunchedEffect(result) { if (result != null) showMap = true }
    Column {
        // Index 0 is Parameters and 1 is Map, derived from the single flag so that the tabs and
        // the body cannot disagree.
        TabRow(selectedTabIndex = if (showMap) 1 else 0) {
            Tab(selected = !showMap, onClick = { showMap = false }, text = { Text("Parameters") })
            Tab(selected = showMap, onClick = { showMap = true }, text = { Text("Map") })
        }
        if (showMap) {
            map()
        } else {
            // The scroll state is remembered inside this branch, so switching to the map and back
            // returns the form to its top.
            Column(
                Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = parameters,
            )
        }
    }
}

@Composable
private fun UnitsRow(current: UnitSystem, onChange: (UnitSystem) -> Unit) {
    SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
        // The segment buttons are composed inside the segmented row's scope through with, which
        // their Content call needs.
        with(UnitsSegmentContent(current, onChange)) { Content() }
    }
}

/**
 * Each part shows only when it applies: a non-null error, a non-null status, and the bar only
 * during a calculation. The fractional progress is converted to the Float the indicator takes.
 */
@Composable
private fun RunState(error: String?, status: String?, isCalculating: Boolean, progress: Double) {
    error?.let { ErrorText(it) }
    status?.let { Text(it) }
    if (isCalculating) {
        LinearProgressIndicator(progress = { progress.toFloat() }, modifier = Modifier.fillMaxWidth())
    }
}
