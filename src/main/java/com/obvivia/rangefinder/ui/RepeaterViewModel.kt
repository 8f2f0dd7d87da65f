/*
 * Holds a repeater-site form as Compose state strings, turns them into a SiteParameters on demand,
 * and runs a coverage calculation in the background. currentParameters is the shared entry point:
 * calculate, profileJson and emailBody all start from it and give up when it returns null.
 * Parameters are always in meters and kilometers, while the text fields are in the current
 * unitSystem. Changing units rewrites the height and range text so the same physical values
 * remain. Profiles round-trip through JSON, and the email text combines the current inputs with
 * the latest coverageResult.
 */
package com.obvivia.rangefinder.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obvivia.rangefinder.core.BandPreset
import com.obvivia.rangefinder.core.CoordinateParsing
import com.obvivia.rangefinder.core.CoverageCalculator
import com.obvivia.rangefinder.core.CoverageResult
import com.obvivia.rangefinder.core.ElevationProvider
import com.obvivia.rangefinder.core.GeoCoordinate
import com.obvivia.rangefinder.core.PropagationModelType
import com.obvivia.rangefinder.core.SiteParameters
import com.obvivia.rangefinder.core.SrtmElevationProvider
import com.obvivia.rangefinder.core.UnitSystem
import com.obvivia.rangefinder.core.bandMetrics
import com.obvivia.rangefinder.core.fmt1
import com.obvivia.rangefinder.core.fmt6
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Owns the input form state and ties together coordinate parsing and the
 * [CoverageCalculator] from the `core` package, exposing UI-ready state via
 * [androidx.compose.runtime.mutableStateOf] fields.
 */
class RepeaterViewModel(app: Application) : AndroidViewModel(app) {

    // --- Unit system & input fields (stored as the user types them) ---
    var unitSystem: UnitSystem by mutableStateOf(UnitSystem.IMPERIAL)
        /**
         * Only changeUnits and loadProfile change the unit system, so the height and range text
         * are always rewritten to match the new units.
         */
        private set

    var latText by mutableStateOf("36.578581")
    var lonText by mutableStateOf("-118.291995")
    var pasteText by mutableStateOf("36.578581, -118.291995")

    var gainText by mutableStateOf("6")
    var heightText by mutableStateOf("100")

    var powerText by mutableStateOf("50")
    var bandPreset: BandPreset by mutableStateOf(BandPreset.VHF_2M)
        private set
    var frequencyText by mutableStateOf("146.52")

    var rangeText by mutableStateOf("25")
    var model by mutableStateOf(PropagationModelType.TERRAIN_DIFFRACTION)

    /**
     * The default receiver height is 1.5 m, shown in imperial units to match the initial
     * unitSystem.
     */
    var rxHeightText by mutableStateOf(fieldNumber(UnitSystem.IMPERIAL.heightFromMeters(1.5)))
    var rxGainText by mutableStateOf("0")

    // --- Calculation state ---
    var isCalculating by mutableStateOf(false)
        private set
    var progress by mutableDoubleStateOf(0.0)
        /**
         * Written by the progress callback inside calculate, which posts each fraction back to
         * viewModelScope.
         */
        internal set
    var errorMessage by mutableStateOf<String?>(null)
    var statusMessage by mutableStateOf<String?>(null)
    var coverageResult by mutableStateOf<CoverageResult?>(null)
        private set
    /** Counts loaded profiles, so a run can tell that one was loaded while it ran. */
    private var profileLoads = 0

    // --- Call sign / notes for the email ---
    var callsign by mutableStateOf("")
    var notes by mutableStateOf("")

    // --- Elevation dependency ---
    var elevationProvider: ElevationProvider =
        SrtmElevationProvider(File(app.filesDir, "ElevationCache"))

    // --- Computed validation ---
    val siteLocation: GeoCoordinate? get() = parseLocation(latText, lonText)

    /**
     * Returns null if the location or any numeric field fails to parse, but it checks no ranges;
     * calculate does that. Heights become meters and the range becomes kilometers through the
     * current unitSystem, so the same text gives different parameters in each unit system.
     */
    fun currentParameters(): SiteParameters? {
        val location = siteLocation ?: return null
        val heightValue = parseNumber(heightText) ?: return null
        val gainValue = parseNumber(gainText) ?: return null
        val powerWatts = parseNumber(powerText) ?: return null
        val frequencyMHz = parseNumber(frequencyText) ?: return null
        val rangeValue = parseNumber(rangeText) ?: return null
        val rxHeightValue = parseNumber(rxHeightText) ?: return null
        val rxGainValue = parseNumber(rxGainText) ?: return null
        return SiteParameters(
            location = location,
            antennaHeightAboveGroundMeters = unitSystem.metersFromHeight(heightValue),
            antennaGainDbi = gainValue,
            transmitPowerWatts = powerWatts,
            frequencyMHz = frequencyMHz,
            maxAnalysisRangeKm = unitSystem.kilometersFromDistance(rangeValue),
            propagationModel = model,
            receiverHeightAboveGroundMeters = unitSystem.metersFromHeight(rxHeightValue),
            receiverAntennaGainDbi = rxGainValue,
        )
    }

    // --- Actions ---
    fun changeUnits(newSystem: UnitSystem) {
        // Leaves the text untouched when the system does not change.
        if (newSystem == unitSystem) return
        heightText = convertHeightText(heightText, unitSystem, newSystem)
        rxHeightText = convertHeightText(rxHeightText, unitSystem, newSystem)
        rangeText = convertDistanceText(rangeText, unitSystem, newSystem)
        // Assigned last, because the conversions above take the old system as their source.
        unitSystem = newSystem
    }

    fun applyBandPreset(preset: BandPreset) {
        bandPreset = preset
        // A preset without a default frequency keeps whatever frequency the user has typed.
        preset.defaultFrequencyMHz?.let { frequencyText = fieldNumber(it, 3) }
    }

    fun applyPastedCoordinate() {
        val parsed = CoordinateParsing.parse(pasteText)
        // On a parse failure the location fields stay as they were, and only errorMessage is set.
        if (parsed == null) {
            errorMessage =
                "Couldn't parse \"$pasteText\" as coordinates. Expected something like 36.578581, -118.291995."
            return
        }
        applyLocation(parsed)
    }

    /**
     * Writes all three text forms so the latitude, longitude and paste fields agree, and clears
     * any stale parse error.
     */
    fun applyLocation(coordinate: GeoCoordinate) {
        latText = fmt6(coordinate.latitude)
        lonText = fmt6(coordinate.longitude)
        pasteText = CoordinateParsing.format(coordinate)
        errorMessage = null
    }

    /**
     * Called from the UI on the main thread; the coverage computation is
     * dispatched to [Dispatchers.Default] inside the coroutine so the UI
     * stays responsive, and progress updates are posted back to [viewModelScope].
     */
    fun calculate() {
        // isCalculating is set to true synchronously, before launch, so a second tap on the main
        // thread is rejected while a run is in progress.
        if (isCalculating) return
        // Checked on its own first, so a bad location gets a specific message instead of the
        // generic one below.
        if (siteLocation == null) {
            errorMessage = "Enter a valid latitude (-90 to 90) and longitude (-180 to 180) first."
            return
        }
        val parameters = currentParameters()
        // The antenna height may be zero, but power, frequency and range must be strictly
        // positive. Gains and receiver height are not range-checked here.
        if (parameters == null ||
            parameters.transmitPowerWatts <= 0.0 ||
            parameters.antennaHeightAboveGroundMeters < 0.0 ||
            parameters.frequencyMHz <= 0.0 ||
            parameters.maxAnalysisRangeKm <= 0.0
        ) {
            errorMessage = "Power, frequency, and analysis range must be positive numbers."
            return
        }
        // Checked after conversion to kilometers, so the 300 km cap applies in either unit system.
        if (parameters.maxAnalysisRangeKm > 300.0) {
            errorMessage = "Analysis radius is limited to about 186 mi (300 km)."
            return
        }

        errorMessage = null
        statusMessage = null
        isCalculating = true
        progress = 0.0
        // The old result is cleared so the UI does not show it next to a new run's progress.
        coverageResult = null

        // The calculator captures the current elevationProvider, so replacing the provider later
        // does not affect this run.
        val calculator = CoverageCalculator(elevationProvider)
        val loads = profileLoads
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.Default) {
                    calculator.computeCoverage(parameters) { fraction ->
                        viewModelScope.launch {
                            progress = fraction
                        }
                    }
                }
                // A profile loaded during the run replaced its inputs, so its result is dropped.
                if (profileLoads == loads) coverageResult = result
            } catch (t: Throwable) {
                // Falls back to the exception's class name when it has no message.
                errorMessage = "Coverage calculation failed: ${t.message ?: t.javaClass.simpleName}"
            } finally {
                // Reset in finally so a later calculate is accepted after either success or
                // failure.
                isCalculating = false
            }
        }
    }

    /**
     * Returns null when the inputs do not parse. Values are stored in metric units, together with
     * the unit system's raw value, so loadProfile can restore the display units.
     */
    fun profileJson(): String? {
        val parameters = currentParameters() ?: return null
        val json = JSONObject().apply {
            put("name", "RepeaterProfile")
            put("savedAt", nowIso8601())
            put(
                "parameters",
                JSONObject().apply {
                    put("location", JSONObject().apply {
                        put("latitude", parameters.location.latitude)
                        put("longitude", parameters.location.longitude)
                    })
                    put("antennaHeightAboveGroundMeters", parameters.antennaHeightAboveGroundMeters)
                    put("antennaGainDbi", parameters.antennaGainDbi)
                    put("transmitPowerWatts", parameters.transmitPowerWatts)
                    put("frequencyMHz", parameters.frequencyMHz)
                    put("maxAnalysisRangeKm", parameters.maxAnalysisRangeKm)
                    put("propagationModel", parameters.propagationModel.rawValue)
                    put("receiverHeightAboveGroundMeters", parameters.receiverHeightAboveGroundMeters)
                    put("receiverAntennaGainDbi", parameters.receiverAntennaGainDbi)
                },
            )
            put("unitSystemRawValue", unitSystem.rawValue)
        }
        // bandMetrics is added only when a coverage result exists and metricsToJson yields a
        // non-null value.
        metricsToJson(coverageResult?.bandMetrics())?.let { bands ->
            json.put("bandMetrics", bands)
        }
        // Pretty-printed with an indent of two spaces.
        return json.toString(2)
    }

    /**
     * Required keys are read with getX, which throws on a missing key or a wrong type. The catch
     * then sets errorMessage. Fields assigned before the failing read, such as unitSystem or the
     * location, stay changed.
     */
    fun loadProfile(jsonText: String) {
        try {
            val json = JSONObject(jsonText)
            val params = json.getJSONObject("parameters")
            val loc = params.getJSONObject("location")
            // A missing or unknown raw value keeps the current unit system.
            val profileUnits = UnitSystem.fromRaw(json.optString("unitSystemRawValue")) ?: unitSystem
            // The texts in display units are read before anything changes and set together with
            // profileUnits, so a profile missing one of them keeps the old units and texts.
            val height = fieldNumber(profileUnits.heightFromMeters(params.getDouble("antennaHeightAboveGroundMeters")))
            val range = fieldNumber(profileUnits.distanceFromKilometers(params.getDouble("maxAnalysisRangeKm")))
            val rxHeight = fieldNumber(profileUnits.heightFromMeters(params.getDouble("receiverHeightAboveGroundMeters")))
            unitSystem = profileUnits
            heightText = height
            rangeText = range
            rxHeightText = rxHeight

            applyLocation(
                GeoCoordinate(loc.getDouble("latitude"), loc.getDouble("longitude")),
            )
            gainText = fieldNumber(params.getDouble("antennaGainDbi"))
            powerText = fieldNumber(params.getDouble("transmitPowerWatts"))
            // Frequency keeps four decimals, where applyBandPreset uses three.
            frequencyText = fieldNumber(params.getDouble("frequencyMHz"), 4)
            // An unknown or missing model name leaves the current model selected.
            PropagationModelType.fromRaw(params.optString("propagationModel"))?.let { model = it }
            rxGainText = fieldNumber(params.getDouble("receiverAntennaGainDbi"))
            // Set to CUSTOM because the loaded frequency need not match any preset.
            bandPreset = BandPreset.CUSTOM
            // Cleared because any earlier result belongs to the previous parameters.
            coverageResult = null
            profileLoads++
            statusMessage = "Loaded profile \"${json.optString("name", "profile")}\"."
            errorMessage = null
        } catch (t: Throwable) {
            errorMessage = "Couldn't load profile: ${t.message}"
        }
    }

    fun emailSubject(): String =
        if (callsign.isBlank()) "RepeaterRange results" else "RepeaterRange results — $callsign"

    /**
     * Returns null when the inputs do not parse. Metric parameters are converted back into the
     * current unitSystem for display, with one decimal place each.
     */
    fun emailBody(): String? {
        val parameters = currentParameters() ?: return null
        val lines = mutableListOf<String>()
        if (callsign.isNotBlank()) lines += "Callsign: $callsign"
        lines += "Site: ${CoordinateParsing.format(parameters.location)}"
        lines += "Antenna height: ${fmt1(unitSystem.heightFromMeters(parameters.antennaHeightAboveGroundMeters))} ${unitSystem.heightUnitLabel} AGL"
        lines += "Antenna gain: ${fmt1(parameters.antennaGainDbi)} dBi"
        lines += "Transmit power: ${fmt1(parameters.transmitPowerWatts)} W"
        lines += "Frequency: ${fmt1(parameters.frequencyMHz)} MHz"
        lines += "Propagation model: ${parameters.propagationModel.displayName}"
        lines += "Analysis radius: ${fmt1(unitSystem.distanceFromKilometers(parameters.maxAnalysisRangeKm))} ${unitSystem.distanceUnitLabel}"
        lines += "Receiver height: ${fmt1(unitSystem.heightFromMeters(parameters.receiverHeightAboveGroundMeters))} ${unitSystem.heightUnitLabel} AGL"
        lines += "Receiver antenna gain: ${fmt1(parameters.receiverAntennaGainDbi)} dBi"
        lines += ""
        coverageResult?.let { result ->
            lines += "Coverage results:"
            for (metric in result.bandMetrics()) {
                lines += "  ${metric.bandLabel}: max ${fmt1(unitSystem.distanceFromKilometers(metric.maxRangeKm))} ${unitSystem.distanceUnitLabel}, avg ${fmt1(unitSystem.distanceFromKilometers(metric.averageRangeKm))} ${unitSystem.distanceUnitLabel}"
            }
        } ?: lines.add("(No coverage calculation run yet)")
        if (notes.isNotBlank()) {
            lines += ""
            lines += "Notes: $notes"
        }
        lines += ""
        lines += "Sent from Repeater Range Finder for Android"
        // Lines are joined with a bare newline. A blank entry produces an empty line that
        // separates sections.
        return lines.joinToString("\n")
    }

    companion object {
        const val EMAIL = "contact@mail.example"
    }
}
