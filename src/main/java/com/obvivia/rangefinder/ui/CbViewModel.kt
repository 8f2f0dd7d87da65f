/*
 * Keeps every input of the CB range tool as Compose-observable text or enum state, parses it into
 * metric values on each read, and builds a CbSetup from those values whenever a derived property
 * is read. The calculate intent validates the inputs and snapshots the setup and site parameters.
 * It then runs CoverageCalculator on a background dispatcher and publishes progress, the result or
 * an error back into the same state. Profile save and load round-trip the inputs through JSON in
 * metric units, converting to and from the current display units. The email helpers render the
 * setup and the latest result as text.
 */
package com.obvivia.rangefinder.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obvivia.rangefinder.cb.CbAntenna
import com.obvivia.rangefinder.cb.CbAntennaCatalog
import com.obvivia.rangefinder.cb.CbAzimuthPattern
import com.obvivia.rangefinder.cb.CbBands
import com.obvivia.rangefinder.cb.CbChannel
import com.obvivia.rangefinder.cb.CbChannels
import com.obvivia.rangefinder.cb.CbGainBasis
import com.obvivia.rangefinder.cb.CbLineOfSightModel
import com.obvivia.rangefinder.cb.CbPolarization
import com.obvivia.rangefinder.cb.CbPower
import com.obvivia.rangefinder.cb.CbPowerMode
import com.obvivia.rangefinder.cb.CbRange
import com.obvivia.rangefinder.cb.CbSetup
import com.obvivia.rangefinder.cb.CbSetupCategory
import com.obvivia.rangefinder.core.CoordinateParsing
import com.obvivia.rangefinder.core.CoverageCalculator
import com.obvivia.rangefinder.core.CoverageResult
import com.obvivia.rangefinder.core.ElevationProvider
import com.obvivia.rangefinder.core.GeoCoordinate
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
 * Holds all CB tool state and orchestrates the coverage calculation.
 */
class CbViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Every height and distance text field is in this system's display units, and metric values
     * are derived through it on each read. changeUnits therefore rewrites those texts before
     * switching, so they keep the same physical meaning.
     */
    var unitSystem by mutableStateOf(UnitSystem.IMPERIAL); private set
    var latText by mutableStateOf("36.578581")
    var lonText by mutableStateOf("-118.291995")
    /**
     * Only applyPastedCoordinate reads this text; applyLocation rewrites it together with latText
     * and lonText.
     */
    var pasteText by mutableStateOf("36.578581, -118.291995")

    /**
     * The private setter sends UI changes through selectCategory, which also resets the antenna
     * and mount height; loadProfile assigns it directly.
     */
    var category by mutableStateOf(CbSetupCategory.MOBILE); private set
    /**
     * Holds either a catalog id or CUSTOM_ANTENNA_ID; an id the catalog does not know falls back
     * to whip107 in the antenna getter.
     */
    var selectedAntennaId by mutableStateOf(CbAntennaCatalog.whip107.id)
    var gainBasis by mutableStateOf(CbGainBasis.REALISTIC_ESTIMATE)

    /**
     * Read only while the custom antenna is selected; the length is in display height units.
     */
    var customLengthText by mutableStateOf("5")
    var customGainText by mutableStateOf("0")

    var mountHeightText by mutableStateOf("5")               // display-unit text
    var dipoleAxisText by mutableStateOf("90")
    var powerMode by mutableStateOf(CbPowerMode.AM_CARRIER); private set
    var powerText by mutableStateOf("4")
    /**
     * Set only when typed power was clamped to 1000, and cleared by the next edit at or below the
     * limit, by a mode change or by a profile load.
     */
    var showPowerLimitNotice by mutableStateOf(false); private set

    var channelNumber by mutableStateOf(19)

    var rangeText by mutableStateOf("10")                    // analysis radius, display-unit text
    /**
     * Defaults to 2 m expressed in imperial units, matching the initial unitSystem.
     */
    var rxHeightText by mutableStateOf(UnitSystem.IMPERIAL.heightFromMeters(2.0).fieldNumber())
    var rxGainText by mutableStateOf("0")
    var receiverPolarization by mutableStateOf(CbPolarization.VERTICAL)

    var isCalculating by mutableStateOf(false); private set
    /**
     * Reset to 0 at each start and then updated from the calculator's progress callback.
     */
    var progress by mutableDoubleStateOf(0.0); internal set
    var errorMessage by mutableStateOf<String?>(null)
    var statusMessage by mutableStateOf<String?>(null)
    /**
     * Cleared when a calculation starts and when a profile loads, so a result is never shown
     * beside inputs loaded after it.
     */
    var coverageResult by mutableStateOf<CoverageResult?>(null); private set
    /** Counts loaded profiles, so a run can tell that one was loaded while it ran. */
    private var profileLoads = 0

    var callsign by mutableStateOf("")
    var notes by mutableStateOf("")

    /**
     * Created once in init with a cache directory under the app's files directory; each calculate
     * wraps it in a fresh CoverageCalculator.
     */
    var elevationProvider: ElevationProvider

    init {
        val dir = File(app.filesDir, "ElevationCache")
        elevationProvider = SrtmElevationProvider(dir)
    }

    /**
     * Recomputed on every read, and null whenever either text fails parseLocation.
     */
    val siteLocation: GeoCoordinate? get() = parseLocation(latText, lonText)
    /**
     * An unknown channel number falls back to defaultChannel rather than failing.
     */
    val channel: CbChannel get() = CbChannels.channel(channelNumber) ?: CbChannels.defaultChannel
    val isCustomAntenna: Boolean get() = selectedAntennaId == CUSTOM_ANTENNA_ID

    /**
     * Blank or unreadable text becomes 0 m here, which passes calculate's non-negative
     * mount-height check.
     */
    private val mountHeightMeters: Double get() = unitSystem.metersFromHeight(parseNumber(mountHeightText) ?: 0.0)
    private val receiverHeightMeters: Double get() = unitSystem.metersFromHeight(parseNumber(rxHeightText) ?: 0.0)
    private val receiverGainDbi: Double get() = parseNumber(rxGainText) ?: 0.0
    /**
     * Blank or unreadable power becomes 0 W, which calculate then rejects as non-positive.
     */
    private val powerWatts: Double get() = parseNumber(powerText) ?: 0.0

    // --- Derived setup -------------------------------------------------------------------

    val antenna: CbAntenna
        get() {
            // Rebuilt from the current texts on every read, with the feed point at mid-length. The
            // length is converted from display height units to meters, and unreadable gain text
            // counts as 0 dBi.
            if (isCustomAntenna) {
                return CbAntenna(
                    id = CUSTOM_ANTENNA_ID,
                    name = "Custom antenna",
                    category = category,
                    lengthMeters = unitSystem.metersFromHeight(parseNumber(customLengthText) ?: 0.0),
                    radiationCenterFraction = 0.5,
                    realisticGainDbi = parseNumber(customGainText) ?: 0.0,
                    claimedGainDbi = null,
                    gainBasisNote = "Length and gain entered by you.",
                )
            }
            // The fallback keeps the result non-null even for an id missing from the catalog.
            return CbAntennaCatalog.antenna(selectedAntennaId) ?: CbAntennaCatalog.whip107
        }

    /**
     * The antenna parameter lets the comparison table evaluate any catalog antenna with all other
     * current inputs. An unreadable dipole axis defaults to 90 degrees.
     */
    fun setupFor(a: CbAntenna = antenna): CbSetup = CbSetup(
        category = category,
        antenna = a,
        gainBasis = gainBasis,
        mountHeightMeters = mountHeightMeters,
        requestedPowerWatts = powerWatts,
        channel = channel,
        receiverPolarization = receiverPolarization,
        dipoleAxisBearingDegrees = parseNumber(dipoleAxisText) ?: 90.0,
    )

    /**
     * A new CbSetup is built on every read, so calculate copies it into a local once to give the
     * background work one consistent snapshot.
     */
    val setup: CbSetup get() = setupFor()

    /**
     * Any pattern other than omnidirectional counts as directional.
     */
    val isDirectional: Boolean get() = antenna.azimuthPattern != CbAzimuthPattern.OMNIDIRECTIONAL

    /** Radio-horizon distance for the current geometry. */
    val radioHorizonKm: Double
        get() = CbRange.radioHorizonKm(setup.effectiveHeightMeters, receiverHeightMeters)

    /**
     * The warning text comes from the current power mode, applied to the parsed watts.
     */
    val powerLimitWarning: String? get() = powerMode.limitWarning(powerWatts)

    // --- Antenna comparison table (this category's catalog + a custom entry) --------------

    data class ComparisonRow(
        val antenna: CbAntenna,
        val isSelected: Boolean,
        val gainDbi: Double,
        val goodKm: Double,
        val marginalKm: Double,
        val note: String?,
    )

    /**
     * Rows are the current category's catalog plus the custom antenna when it is selected. Each
     * row is evaluated through setupFor, so all rows share mount height, power, channel and
     * receiver assumptions. The good and marginal columns are flat-ground ranges for those two
     * bands.
     */
    val antennaComparison: List<ComparisonRow>
        get() {
            val catalog = CbAntennaCatalog.antennas(category).toMutableList()
            if (isCustomAntenna) catalog.add(antenna)
            return catalog.map { row ->
                val s = setupFor(row)
                // Both notes can apply at once; they are joined with "; ", and note stays null
                // when neither applies.
                val notes = buildList {
                    if (row.azimuthPattern != CbAzimuthPattern.OMNIDIRECTIONAL) {
                        add("directional — figures are broadside to the wire; much less off the ends")
                    }
                    // toInt truncates the loss, so 3.9 dB is shown as 3 dB.
                    if (s.polarizationLossDb > 0) add("includes ${s.polarizationLossDb.toInt()} dB cross-polarization loss")
                }
                ComparisonRow(
                    antenna = row,
                    isSelected = row.id == selectedAntennaId,
                    gainDbi = s.gainDbi,
                    goodKm = s.flatGroundRangeKm(CbBands.good, receiverHeightMeters, receiverGainDbi),
                    marginalKm = s.flatGroundRangeKm(CbBands.marginal, receiverHeightMeters, receiverGainDbi),
                    note = notes.takeIf { it.isNotEmpty() }?.joinToString("; "),
                )
            }
        }

    // --- Intents ---------------------------------------------------------------------------

    fun changeUnits(new: UnitSystem) {
        // Returning early for the same system avoids reformatting texts the user typed. The texts
        // are converted before unitSystem changes because each conversion needs both the old and
        // the new system.
        if (new == unitSystem) return
        mountHeightText = convertHeightText(mountHeightText, unitSystem, new)
        customLengthText = convertHeightText(customLengthText, unitSystem, new)
        rxHeightText = convertHeightText(rxHeightText, unitSystem, new)
        rangeText = convertDistanceText(rangeText, unitSystem, new)
        unitSystem = new
    }

    /**
     * Picks the category's first catalog antenna unless the custom antenna is selected. It always
     * resets the mount height to the category default, shown in current units.
     */
    fun selectCategory(c: CbSetupCategory) {
        category = c
        if (!isCustomAntenna) selectedAntennaId = CbAntennaCatalog.antennas(c).first().id
        mountHeightText = unitSystem.heightFromMeters(c.defaultMountHeightMeters).fieldNumber()
    }

    fun selectPowerMode(m: CbPowerMode) {
        powerMode = m
        // Preset modes overwrite the power text with their default wattage; CUSTOM keeps whatever
        // was typed.
        if (m != CbPowerMode.CUSTOM) powerText = m.getDefaultWatts().fieldNumber()
        showPowerLimitNotice = false
    }

    /**
     * The raw text is stored first and replaced only when it parses above 1000. For example,
     * "1500" becomes the field text for 1000 and raises the notice, while "1000" or unreadable
     * text is kept and clears it.
     */
    fun onPowerTextChanged(t: String) {
        powerText = t
        val value = parseNumber(t)
        if (value != null && value > CbPower.MAX_APP_WATTS) {
            powerText = CbPower.MAX_APP_WATTS.fieldNumber()
            showPowerLimitNotice = true
        } else {
            showPowerLimitNotice = false
        }
    }

    /**
     * On a parse failure, latText and lonText stay unchanged and only errorMessage is set.
     */
    fun applyPastedCoordinate() {
        val coordinate = CoordinateParsing.parse(pasteText)
        if (coordinate == null) {
            errorMessage = "Couldn't read \"$pasteText\" as coordinates. Expected something like 36.578581, -118.291995."
            return
        }
        applyLocation(coordinate)
    }

    /**
     * Latitude and longitude are written with six decimals, and the paste box is reformatted to
     * match.
     */
    fun applyLocation(c: GeoCoordinate) {
        latText = c.latitude.fmt6()
        lonText = c.longitude.fmt6()
        pasteText = CoordinateParsing.format(c)
        errorMessage = null
    }

    /**
     * Ignored while a calculation runs, so the selection cannot change under a running job.
     */
    fun selectAntennaAndCalculate(id: String) {
        if (isCalculating) return
        selectedAntennaId = id
        calculate()
    }

    // --- Calculation -----------------------------------------------------------------------

    fun calculate() {
        // A second call while a calculation is running returns silently.
        if (isCalculating) return
        val location = siteLocation
        if (location == null) {
            errorMessage = "Enter a valid latitude (-90 to 90) and longitude (-180 to 180) first."
            return
        }
        // The range text is read in display distance units and converted to kilometers; blank text
        // becomes 0 and is rejected below.
        val radiusKm = unitSystem.kilometersFromDistance(parseNumber(rangeText) ?: 0.0)
        if (powerWatts <= 0 || radiusKm <= 0 || mountHeightMeters < 0) {
            errorMessage = "Power and range must be positive, and mount height can't be negative."
            return
        }
        // The cap is checked after conversion, so the same 300 km limit holds in either unit
        // system.
        if (radiusKm > 300) {
            errorMessage = "Analysis radius is limited to about 186 mi (300 km)."
            return
        }

        // Setup and site parameters are captured on the main thread before launching, so edits
        // made during the run do not affect it.
        val setup = setup
        val params = setup.siteParameters(location, radiusKm, receiverHeightMeters, receiverGainDbi)
        // UI state is reset before the job starts, so the previous result and messages disappear
        // right away.
        errorMessage = null
        statusMessage = null
        isCalculating = true
        progress = 0.0
        coverageResult = null
        val calculator = CoverageCalculator(elevationProvider)
        val loads = profileLoads
        // The job runs in viewModelScope and ends if the ViewModel is cleared. The assignments
        // after withContext run back on the scope's main dispatcher.
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.Default) {
                    calculator.computeCoverage(
                        parameters = params,
                        model = CbLineOfSightModel,
                        unsortedBands = CbBands.all,
                        gainOffsetDbForBearing = { bearing -> setup.gainOffsetDb(bearing) },
                        progress = { fraction -> viewModelScope.launch { progress = fraction } },
                    )
                }
                // A profile loaded during the run replaced its inputs, so its result is dropped.
                if (profileLoads == loads) coverageResult = result
            } catch (e: Throwable) {
                // Falls back to the exception's simple class name when it has no message.
                errorMessage = "Coverage calculation failed: ${e.message ?: e.javaClass.simpleName}"
            } finally {
                // Clears the flag after both success and failure, which re-enables calculate and
                // selectAntennaAndCalculate.
                isCalculating = false
            }
        }
    }

    // --- Profile save / load ---------------------------------------------------------------

    fun profileJson(): String? {
        // Returns null without a valid location. All quantities are stored in metric units, with
        // unreadable texts saved as 0 or their defaults.
        val location = siteLocation ?: return null
        val json = JSONObject()
            .put("name", "CBProfile").put("savedAt", nowIso8601())
            .put("latitude", location.latitude).put("longitude", location.longitude)
            .put("category", category.rawValue).put("antennaID", selectedAntennaId)
            .put("customLengthMeters", unitSystem.metersFromHeight(parseNumber(customLengthText) ?: 0.0))
            .put("customGainDbi", parseNumber(customGainText) ?: 0.0)
            .put("gainBasis", gainBasis.rawValue).put("mountHeightMeters", mountHeightMeters)
            .put("powerMode", powerMode.rawValue).put("powerWatts", powerWatts)
            .put("channelNumber", channelNumber)
            .put("maxRangeKm", unitSystem.kilometersFromDistance(parseNumber(rangeText) ?: 0.0))
            .put("receiverHeightMeters", receiverHeightMeters).put("receiverGainDbi", receiverGainDbi)
            .put("unitSystem", unitSystem.rawValue).put("callsign", callsign)
            .put("receiverPolarization", receiverPolarization.rawValue)
            .put("dipoleAxisBearingDegrees", parseNumber(dipoleAxisText) ?: 90.0)
        // The bandMetrics key is added only when metricsToJson returns non-null; the result is
        // passed as null when no calculation has run.
        metricsToJson(coverageResult?.bandMetrics())?.let { json.put("bandMetrics", it) }
        // Serialized with two-space indentation.
        return json.toString(2)
    }

    /**
     * latitude, longitude, mountHeightMeters, powerWatts, maxRangeKm and receiverHeightMeters are
     * read with getDouble, so a missing one throws. The catch reports it, and fields assigned
     * before the throw keep their new values.
     */
    fun loadProfile(json: String) {
        try {
            val profile = JSONObject(json)
            // A missing or unknown unit system keeps the current one. The texts in display units
            // are read before anything changes and set together with the units, so a profile
            // missing one of them keeps the old units and texts.
            val units = UnitSystem.fromRaw(profile.optString("unitSystem")) ?: unitSystem
            val mountHeight = units.heightFromMeters(profile.getDouble("mountHeightMeters")).fieldNumber()
            val range = units.distanceFromKilometers(profile.getDouble("maxRangeKm")).fieldNumber()
            val rxHeight = units.heightFromMeters(profile.getDouble("receiverHeightMeters")).fieldNumber()
            unitSystem = units
            customLengthText = unitSystem.heightFromMeters(profile.optDouble("customLengthMeters", 1.524)).fieldNumber()
            mountHeightText = mountHeight
            rangeText = range
            rxHeightText = rxHeight

            applyLocation(GeoCoordinate(profile.getDouble("latitude"), profile.getDouble("longitude")))

            category = CbSetupCategory.fromRaw(profile.optString("category")) ?: CbSetupCategory.MOBILE
            var antennaId = profile.optString("antennaID")
            // An unknown id other than CUSTOM_ANTENNA_ID is replaced by the first antenna of the
            // loaded category.
            if (antennaId != CUSTOM_ANTENNA_ID && CbAntennaCatalog.antenna(antennaId) == null) {
                antennaId = CbAntennaCatalog.antennas(category).first().id
            }
            selectedAntennaId = antennaId
            customGainText = profile.optDouble("customGainDbi", 0.0).fieldNumber()

            gainBasis = CbGainBasis.fromRaw(profile.optString("gainBasis")) ?: CbGainBasis.REALISTIC_ESTIMATE
            powerMode = CbPowerMode.fromRaw(profile.optString("powerMode")) ?: CbPowerMode.AM_CARRIER
            // Power is clamped before display, so the limit notice is cleared rather than raised.
            powerText = CbPower.clampedToAppLimit(profile.getDouble("powerWatts")).fieldNumber()
            showPowerLimitNotice = false
            receiverPolarization = CbPolarization.fromRaw(profile.optString("receiverPolarization")) ?: CbPolarization.VERTICAL
            dipoleAxisText = profile.optDouble("dipoleAxisBearingDegrees", 90.0).fieldNumber()
            // The channel number is not validated here; the channel getter falls back for unknown
            // numbers.
            channelNumber = profile.optInt("channelNumber", 19)

            rxGainText = profile.optDouble("receiverGainDbi", 0.0).fieldNumber()
            callsign = profile.optString("callsign", "")

            // Any earlier result is dropped because it was computed from the previous inputs.
            coverageResult = null
            profileLoads++
            statusMessage = "Loaded profile \"${profile.optString("name", "profile")}\"."
            errorMessage = null
        } catch (e: Throwable) {
            errorMessage = "Couldn't load profile: ${e.message}"
        }
    }

    // --- Email -------------------------------------------------------------------------------

    fun emailSubject(): String =
        if (callsign.isBlank()) "CB Radio Range Finder results" else "CB Radio Range Finder results — $callsign"

    /**
     * Returns null without a valid location. Heights and distances are shown in the current
     * display units.
     */
    fun emailBody(): String? {
        val location = siteLocation ?: return null
        val s = setup
        val lines = mutableListOf<String>()
        if (callsign.isNotBlank()) lines.add("Callsign / handle: $callsign")
        lines.add("Station location: ${CoordinateParsing.format(location)}")
        lines.add("Setup: ${s.category.displayName}")
        lines.add("Antenna: ${s.antenna.name}")
        lines.add("Gain used: ${s.gainDbi.fmt1()} dBi (${s.gainBasis.displayName})")
        s.antenna.claimedGainDbi?.let { lines.add("Manufacturer-claimed gain: ${it.fmt1()} dBi") }
        lines.add("Mount height: ${unitSystem.heightFromMeters(s.mountHeightMeters).fmt1()} ${unitSystem.heightUnitLabel}")
        lines.add("Antenna center of radiation: ${unitSystem.heightFromMeters(s.effectiveHeightMeters).fmt1()} ${unitSystem.heightUnitLabel} above ground")
        lines.add("Power: ${s.powerWatts.fmt1()} ${powerMode.unitLabel} (${powerMode.displayName})")
        lines.add("Antenna polarization: ${s.antenna.polarization.rawValue}; receiver polarization: ${s.receiverPolarization.rawValue}")
        if (s.antenna.azimuthPattern != CbAzimuthPattern.OMNIDIRECTIONAL) {
            lines.add("Dipole axis bearing: ${s.dipoleAxisBearingDegrees.fmt1()} degrees")
        }
        lines.add("Channel: ${s.channel.displayName}")
        // The radius is printed from the typed text, already in display units.
        lines.add("Analysis radius: ${(parseNumber(rangeText) ?: 0.0).fmt1()} ${unitSystem.distanceUnitLabel}")
        lines.add("Receiver assumption: ${unitSystem.heightFromMeters(receiverHeightMeters).fmt1()} ${unitSystem.heightUnitLabel} up, ${receiverGainDbi.fmt1()} dBi")
        lines.add("")

        val result = coverageResult
        if (result != null) {
            lines.add("Line-of-sight coverage results:")
            for (m in result.bandMetrics()) {
                lines.add("  ${m.bandLabel}: max ${unitSystem.distanceFromKilometers(m.maxRangeKm).fmt1()} ${unitSystem.distanceUnitLabel}, avg ${unitSystem.distanceFromKilometers(m.averageRangeKm).fmt1()} ${unitSystem.distanceUnitLabel}")
            }
        } else {
            lines.add("(No coverage calculation run yet)")
        }
        if (notes.isNotBlank()) {
            lines.add(""); lines.add("Notes: $notes")
        }
        lines.add("")
        lines.add("Sent from CB Radio Range Finder for Android")
        return lines.joinToString("\n")
    }

    companion object {
        /**
         * Reserved id for the user-defined antenna. It is matched by isCustomAntenna and kept by
         * loadProfile even though the catalog has no entry for it.
         */
        const val CUSTOM_ANTENNA_ID = "custom"
        const val EMAIL = "support@mail.example"
    }
}
