/*
 * UI tests of CB coverage over served terrain: each test builds MainActivity, opens the CB tool
 * before it starts and closes its own terrain server when it ends. calculate() goes back to
 * Parameters, presses Calculate, waits up to 30 seconds for a result and checks that the Map tab
 * took over. reach reads the marginal band's boundary at one exact bearing, so the tests can
 * compare reach between directions.
 */
package com.obvivia.rangefinder

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obvivia.rangefinder.cb.CbAntennaCatalog
import com.obvivia.rangefinder.cb.CbBands
import com.obvivia.rangefinder.cb.CbSetupCategory
import com.obvivia.rangefinder.core.CoverageResult
import com.obvivia.rangefinder.core.GeoCoordinate
import com.obvivia.rangefinder.ui.CbViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Polygon

/** Job 13: CB coverage shaped by terrain and the antenna's azimuth pattern. */
@RunWith(AndroidJUnit4::class)
class CbCoverageTest {
    private val server = TestTerrain.serve()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Looked up from the activity on each use, yielding the same instance the CB screen draws
     * from.
     */
    private val vm get() = ViewModelProvider(rule.activity)[CbViewModel::class.java]

    @Before fun openCb() {
        rule.onNodeWithText("CB Radio").performClick()
    }

    @After fun stopServer() = server.close()

    private fun calculate(): CoverageResult {
        rule.onNodeWithText("Parameters").performClick()
        rule.onNodeWithText("Calculate & show coverage").performScrollTo().performClick()
        rule.waitUntil(30_000) { vm.coverageResult != null }
        rule.onNodeWithText("Map").assertIsSelected()
        return vm.coverageResult!!
    }

    /**
     * Bearings are matched with exact equality; first throws when no sample has that bearing, and
     * getValue throws when the marginal band is missing.
     */
    private fun CoverageResult.reach(bearing: Double) =
        bearingSamples.first { it.bearingDegrees == bearing }.bandBoundaries.getValue(CbBands.marginal.id)

    @Test fun ridgeBlocksItsBearing() {
        val result = calculate()
        assertEquals(CbBands.all, result.bands)
        // The ridge's crest is 4.6 km north; the open ground south reaches past 10 km.
        assertTrue(result.reach(0.0) < 5_000.0)
        assertTrue(result.reach(180.0) > 10_000.0)
        rule.onNodeWithText(CbBands.strong.label).assertExists()
        // A Polygon overlay on the map view shows that the coverage was drawn, not only computed.
        assertTrue(TestTerrain.mapView(rule.activity.window.decorView).overlays.any { it is Polygon })
    }

    @Test fun dipoleReachesFartherBroadsideWhileWhipIsEven() {
        // No tile is served here, so the ground is flat at sea level.
        vm.applyLocation(GeoCoordinate(-10.5, 10.5))
        val whip = calculate()
        // A whip gives the same band boundaries on every bearing, so exactly one distinct map
        // remains.
        assertEquals(1, whip.bearingSamples.map { it.bandBoundaries }.distinct().size)

        rule.onNodeWithText("Parameters").performClick()
        rule.onNodeWithText("Setup").performScrollTo().performClick()
        rule.onNodeWithText(CbSetupCategory.BASE.displayName).performClick()
        // Tapping the dipole's comparison card selects it and calculates.
        rule.onNodeWithText(CbAntennaCatalog.horizontalDipole.name).performScrollTo().performClick()
        rule.waitUntil(30_000) { vm.coverageResult != null }
        assertEquals(CbAntennaCatalog.horizontalDipole.id, vm.selectedAntennaId)
        // The wire runs east-west (axis 90 degrees): broadside is north and south.
        val dipole = vm.coverageResult!!
        assertTrue(dipole.reach(0.0) > dipole.reach(90.0))
        // A delta of 0.0 requires opposite broadside bearings, and below, opposite end-on
        // bearings, to give identical reach.
        assertEquals(dipole.reach(0.0), dipole.reach(180.0), 0.0)
        assertEquals(dipole.reach(90.0), dipole.reach(270.0), 0.0)
    }
}
