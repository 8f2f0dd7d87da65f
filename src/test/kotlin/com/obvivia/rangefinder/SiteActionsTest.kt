/*
 * Exercises the site actions of both tools end to end under Robolectric: pasting coordinates,
 * reading the last known location, saving and loading profiles, emailing results, and dropping a
 * run's result when a profile loads. The terrain server is a field, so it is built before the
 * activity rule launches the app and is stopped after each test. The helpers stand in for outside
 * apps: pick answers the document picker with a temp file URI, and sentEmail pops the SENDTO
 * intent the app fired.
 */
package com.obvivia.rangefinder

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.isActive
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obvivia.rangefinder.cb.CbAntennaCatalog
import com.obvivia.rangefinder.cb.CbSetupCategory
import com.obvivia.rangefinder.ui.CbViewModel
import com.obvivia.rangefinder.ui.RepeaterViewModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 2, 7 and 8 on both tools. */
@RunWith(AndroidJUnit4::class)
class SiteActionsTest {
    /**
     * Built at construction, before the rule starts the activity, so any elevation lookup the app
     * makes goes to the sample tiles.
     */
    private val server = TestTerrain.serve()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val activity get() = shadowOf(rule.activity)
    // Read through rule.activity, which lets the main looper run what the calculation posts to it.
    private val vm get() = ViewModelProvider(rule.activity)[RepeaterViewModel::class.java]

    @After fun stopServer() = server.close()

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Answers the document picker that [button] opens with [file]; returns the picker's intent. */
    private fun pick(button: String, file: File): Intent {
        click(button)
        // The most recent request is taken off the shadow's queue and answered as if the user
        // chose file, so the app reads or writes that real temp file.
        val request = activity.nextStartedActivityForResult.intent
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return request
    }

    private fun sentEmail(): Intent {
        click("Email results")
        return activity.nextStartedActivity.also { assertEquals(Intent.ACTION_SENDTO, it.action) }
    }

    private fun assertEmail(email: Intent, address: String, subject: String, vararg lines: String) {
        assertEquals("mailto:$address", email.dataString)
        assertEquals(subject, email.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        // Each expected line need only appear somewhere in the body; it is also the failure
        // message, so a miss names the missing text.
        for (line in lines) assertTrue(line, line in body)
    }

    @Test fun pasteAndUseMyLocation() {
        rule.onNodeWithText("Paste coordinates").performScrollTo().performTextReplacement("46.5, -120.25")
        click("Apply")
        rule.onNodeWithText("Latitude").assertTextContains("46.500000")
        rule.onNodeWithText("Longitude").assertTextContains("-120.250000")
        // A string that doesn't parse shows an error and leaves the earlier coordinates in place,
        // as the assertion below checks.
        rule.onNodeWithText("Paste coordinates").performTextReplacement("nonsense")
        click("Apply")
        rule.onNodeWithText("Couldn't parse \"nonsense\" as coordinates", substring = true).assertExists()
        rule.onNodeWithText("Latitude").assertTextContains("46.500000")

        // The first press only asks for fine location permission. After the grant, a press with no
        // stored fix shows a toast, and the fields fill only once a GPS last known location
        // exists.
        click("Use my location")
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in activity.lastRequestedPermission.requestedPermissions)
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        click("Use my location")
        assertEquals("No last known location on this device yet.", ShadowToast.getTextOfLatestToast())
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.25; longitude = -121.5; time = 1 }
        shadowOf(rule.activity.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        click("Use my location")
        rule.onNodeWithText("Latitude").assertTextContains("47.250000")
        rule.onNodeWithText("Longitude").assertTextContains("-121.500000")
    }

    @Test fun saveAndLoadProfile() {
        rule.onNodeWithText("Antenna gain").performScrollTo().performTextReplacement("9")
        val file = File.createTempFile("profile", ".json")
        val create = pick("Save profile", file)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        assertEquals("RepeaterProfile.json", create.getStringExtra(Intent.EXTRA_TITLE))
        // Parameters are saved in metric whatever units are shown: the 9 dBi gain is unchanged and
        // the 100 ft height is stored as 30.48 m.
        val parameters = JSONObject(file.readText()).getJSONObject("parameters")
        assertEquals(9.0, parameters.getDouble("antennaGainDbi"), 0.0)
        assertEquals(30.48, parameters.getDouble("antennaHeightAboveGroundMeters"), 1e-9)

        // Switching to metric and changing the gain gives the load something to undo; afterwards
        // imperial, 9 and 100 ft are back, so a profile restores the unit choice too.
        click("METRIC")
        rule.onNodeWithText("Antenna gain").performScrollTo().performTextReplacement("1")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick("Load profile", file).action)
        rule.onNodeWithText("IMPERIAL").assertIsSelected()
        rule.onNodeWithText("Antenna gain").assertTextContains("9")
        rule.onNodeWithText("Antenna height above ground").assertTextContains("100")
        rule.onNodeWithText("Loaded profile \"RepeaterProfile\".").assertExists()

        file.writeText("{ broken")
        pick("Load profile", file)
        rule.onNodeWithText("Couldn't load profile", substring = true).assertExists()
    }

    @Test fun profileLoadedDuringCalculationDropsTheRunsResult() {
        val cb = ViewModelProvider(rule.activity)[CbViewModel::class.java]
        // All four calls run back to back on the UI thread, so each loadProfile lands while its
        // own calculation is still running; waitUntil then lets the runs finish, and neither may
        // leave a coverage result.
        rule.runOnUiThread {
            vm.calculate()
            vm.loadProfile(vm.profileJson()!!)
            cb.calculate()
            cb.loadProfile(cb.profileJson()!!)
        }
        rule.waitUntil(30_000) { !vm.isCalculating && !cb.isCalculating }
        assertNull(vm.coverageResult)
        assertNull(cb.coverageResult)
    }

    @Test fun emailCarriesSiteInputsAndResults() {
        rule.onNodeWithText("Callsign").performScrollTo().performTextReplacement("KJ6ABC")
        // Before any calculation the body still carries the site and height, with a placeholder
        // line where results go; the subject ends with the callsign.
        assertEmail(
            sentEmail(), RepeaterViewModel.EMAIL, "RepeaterRange results — KJ6ABC",
            "Site: 36.578581, -118.291995", "Antenna height: 100.0 ft AGL", "(No coverage calculation run yet)",
        )

        click("Calculate & show coverage")
        // The run fetches terrain from the local server, so it is given up to 30 s to post a
        // result.
        rule.waitUntil(30_000) { vm.coverageResult != null }
        rule.onNodeWithText("Parameters").performClick()
        assertTrue("  Excellent (>= -80 dBm): max " in sentEmail().getStringExtra(Intent.EXTRA_TEXT)!!)

        // With an unparsable latitude no intent is started at all, only a toast.
        rule.onNodeWithText("Latitude").performScrollTo().performTextReplacement("north")
        click("Email results")
        assertNull(activity.nextStartedActivity)
        assertEquals("Enter a valid location before emailing results.", ShadowToast.getTextOfLatestToast())
    }

    @Test fun cbPasteProfileAndEmail() {
        rule.onNodeWithText("CB Radio").performClick()
        rule.onNodeWithText("Paste coordinates").performScrollTo().performTextReplacement("46.5 -120.25")
        click("Apply")
        // The base setup is picked before saving because the asserts below expect it back: its
        // 7.62 m mount height is 25 ft, and the stored antenna is the catalog's antron99 entry
        // although the test never chooses one.
        click("Setup")
        rule.onNodeWithText(CbSetupCategory.BASE.displayName).performClick()

        val file = File.createTempFile("profile", ".json")
        assertEquals("CBProfile.json", pick("Save profile", file).getStringExtra(Intent.EXTRA_TITLE))
        val json = JSONObject(file.readText())
        assertEquals(46.5, json.getDouble("latitude"), 0.0)
        assertEquals(CbAntennaCatalog.antron99.id, json.getString("antennaID"))
        assertEquals(7.62, json.getDouble("mountHeightMeters"), 1e-9)

        // Metric units and the mobile setup are set only so the load can visibly revert them to
        // imperial and base.
        click("METRIC")
        click("Setup")
        rule.onNodeWithText(CbSetupCategory.MOBILE.displayName).performClick()
        pick("Load profile", file)
        rule.onNodeWithText("IMPERIAL").assertIsSelected()
        rule.onNodeWithText(CbSetupCategory.BASE.mountHeightLabel).assertTextContains("25")
        rule.onNodeWithText("Loaded profile \"CBProfile\".").assertExists()

        assertEmail(
            sentEmail(), CbViewModel.EMAIL, "CB Radio Range Finder results",
            "Station location: 46.500000, -120.250000", "Setup: Base station", "Antenna: ${CbAntennaCatalog.antron99.name}",
        )
    }
}
