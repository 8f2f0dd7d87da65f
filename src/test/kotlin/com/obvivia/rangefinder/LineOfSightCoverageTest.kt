/*
 * UI tests of Line of Sight coverage over terrain served from a local tile folder. Native graphics
 * mode lets the window be drawn into a real bitmap at the end. Each test shares one tile folder
 * and server, closing the server afterwards. calculate() waits for the run to stop rather than for
 * a result, so it returns null when a run fails, which the error-path test depends on.
 */
package com.obvivia.rangefinder

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obvivia.rangefinder.core.CoverageResult
import com.obvivia.rangefinder.core.ElevationProvider
import com.obvivia.rangefinder.core.GeoCoordinate
import com.obvivia.rangefinder.core.PropagationModelType
import com.obvivia.rangefinder.stubs.SrtmTileServer
import com.obvivia.rangefinder.ui.RepeaterViewModel
import kotlinx.coroutines.CompletableDeferred
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Jobs 5 and 6: Line of Sight coverage over terrain from the stand-in tile server. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LineOfSightCoverageTest {
    /**
     * The folder is kept so that a test can change what the server finds in it.
     */
    private val tiles = TestTerrain.folder()
    private val server: SrtmTileServer = TestTerrain.serve(tiles)
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val vm get() = ViewModelProvider(rule.activity)[RepeaterViewModel::class.java]

    @After fun stopServer() = server.close()

    private fun calculate(): CoverageResult? {
        rule.onNodeWithText("Parameters").performClick()
        rule.onNodeWithText("Calculate & show coverage").performScrollTo().performClick()
        rule.waitUntil(30_000) { !vm.isCalculating }
        return vm.coverageResult
    }

    private fun CoverageResult.reach(bearing: Double, bandId: String) =
        bearingSamples.first { it.bearingDegrees == bearing }.bandBoundaries.getValue(bandId)

    @Test fun eachModelDrawsLessReachBehindTheRidge() {
        // All models run one after another in the same activity, each recalculating over the same
        // terrain.
        for (model in PropagationModelType.entries) {
            rule.onNodeWithText("Parameters").performClick()
            rule.onNodeWithText("Propagation model").performScrollTo().performClick()
            rule.onNodeWithText(model.displayName).performClick()

            // Hold the terrain back so the running state can be seen.
            val gate = CompletableDeferred<Unit>()
            val provider = vm.elevationProvider
            // Every elevation lookup suspends until the gate opens, so the calculation is still
            // running when the progress bar is checked; the original provider is restored
            // afterwards.
            vm.elevationProvider = object : ElevationProvider {
                override suspend fun elevationMeters(at: GeoCoordinate): Double {
                    gate.await()
                    return provider.elevationMeters(at)
                }
            }
            rule.onNodeWithText("Calculate & show coverage").performScrollTo().performClick()
            // The running state is found through the progress bar's range semantics, which the
            // indicator shown during a calculation sets.
            rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertExists()
            gate.complete(Unit)
            rule.waitUntil(30_000) { vm.coverageResult != null }
            vm.elevationProvider = provider

            rule.onNodeWithText("Map").assertIsSelected()
            // The legend must list every band of the selected model.
            model.bands.forEach { rule.onNodeWithText(it.label).assertExists() }
            // Bearings finish on several threads, so the last fraction posted need not be 1.0.
            assertTrue(vm.progress > 0.0)
            val result = vm.coverageResult!!
            // The ridge cuts line of sight short, and costs the diffraction model its best band.
            val band = if (model == PropagationModelType.SIMPLE_LINE_OF_SIGHT) result.bands.first() else result.bands.last()
            val north = result.reach(0.0, band.id)
            val south = result.reach(180.0, band.id)
            // The message reports the model and both reaches in metres when the ridge check fails.
            assertTrue("$model: $north north, $south south", north < 8_000.0 && south > 15_000.0)

            val map = TestTerrain.mapView(rule.activity.window.decorView)
            rule.waitForIdle()
            assertTrue(map.overlays.any { it is Polygon })
            // Exactly one marker, however many times the coverage was drawn.
            assertEquals(1, map.overlays.count { it is Marker })
        }
        val root = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The final window is saved as a PNG; PNG is lossless, so the quality argument of 100 has
        // no effect.
        File("target/coverage.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test fun radiusLimitServerErrorAndMissingTile() {
        rule.onNodeWithText("Analysis radius").performScrollTo().performTextReplacement("400")
        calculate()
        // The limit message gives 300 km and its mile equivalent: 300 / 1.609 ≈ 186.
        rule.onNodeWithText("Analysis radius is limited to about 186 mi (300 km).").assertExists()
        rule.onNodeWithText("Analysis radius").performTextReplacement("5")

        // With a directory in place of this tile's file, the run at 10.5, 10.5 is expected to end
        // in the HTTP 500 failure message below.
        File(tiles, "N10E010.hgt").mkdir()
        vm.applyLocation(GeoCoordinate(10.5, 10.5))
        calculate()
        rule.onNodeWithText("Coverage calculation failed: Elevation server returned HTTP 500").performScrollTo()

        // A site whose tile the folder lacks still yields a result and opens the map.
        vm.applyLocation(GeoCoordinate(-10.5, 10.5))
        assertNotNull(calculate())
        rule.onNodeWithText("Map").assertIsSelected()
    }
}
