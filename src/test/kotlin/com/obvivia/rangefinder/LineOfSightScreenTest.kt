/*
 * Drives the line-of-sight controls of MainActivity through Compose text finders. One test flips
 * the unit system and reads the default height, radius and receiver fields in metric, then back in
 * imperial. The other picks a band preset and a propagation model from their dropdowns and checks
 * the frequency and summary text they bring up. Expected strings come from BandPreset and
 * PropagationModelType, so renaming those labels moves the test along with them.
 */
package com.obvivia.rangefinder

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obvivia.rangefinder.core.BandPreset
import com.obvivia.rangefinder.core.PropagationModelType
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 3 and 4 on the Line of Sight tool. */
@RunWith(AndroidJUnit4::class)
class LineOfSightScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun metricConvertsHeightAndRangeAndBack() {
        rule.onNodeWithText("METRIC").performScrollTo().performClick()
        // The imperial default of 100 ft becomes 100 × 0.3048 = 30.48 m, and the 25 mile radius
        // becomes 25 × 1.609344 ≈ 40.23 km.
        rule.onNodeWithText("Antenna height above ground").performScrollTo().assertTextContains("30.48")
        rule.onNodeWithText("Analysis radius").performScrollTo().assertTextContains("40.23")
        rule.onNodeWithText("Receiver height").performScrollTo().assertTextContains("1.5")
        rule.onNodeWithText("IMPERIAL").performScrollTo().performClick()
        rule.onNodeWithText("Antenna height above ground").performScrollTo().assertTextContains("100")
        rule.onNodeWithText("Analysis radius").performScrollTo().assertTextContains("25")
    }

    @Test fun bandPresetSetsFrequencyAndModelShowsItsSummary() {
        rule.onNodeWithText("Band preset").performScrollTo().performClick()
        rule.onNodeWithText(BandPreset.GMRS.label).performClick()
        rule.onNodeWithText("Frequency").performScrollTo().assertTextContains("462.675")
        rule.onNodeWithText(BandPreset.GMRS.note!!).assertExists()

        // Before any choice is made the diffraction model's summary is already shown, so that
        // model is the starting one.
        rule.onNodeWithText(PropagationModelType.TERRAIN_DIFFRACTION.summary).assertExists()
        rule.onNodeWithText("Propagation model").performScrollTo().performClick()
        rule.onNodeWithText(PropagationModelType.SIMPLE_LINE_OF_SIGHT.displayName).performClick()
        rule.onNodeWithText(PropagationModelType.SIMPLE_LINE_OF_SIGHT.summary).assertExists()
        // Only the chosen model's summary stays on screen.
        rule.onNodeWithText(PropagationModelType.TERRAIN_DIFFRACTION.summary).assertDoesNotExist()
    }
}
