/*
 * UI tests of the CB parameters form: each opens the CB tool, changes fields the way a user does
 * and checks both the shown text and the view model's setup and antenna comparison. choose opens a
 * dropdown by its label and clicks the option inside the popup. Several checks read values
 * straight from the view model to confirm that the text fields feed the calculation inputs.
 */
package com.obvivia.rangefinder

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obvivia.rangefinder.cb.CbAntennaCatalog
import com.obvivia.rangefinder.cb.CbGainBasis
import com.obvivia.rangefinder.cb.CbSetupCategory
import com.obvivia.rangefinder.ui.CbViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 9 to 12 on the CB tool. */
@RunWith(AndroidJUnit4::class)
class CbScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val vm get() = ViewModelProvider(rule.activity)[CbViewModel::class.java]

    @Before fun openCb() {
        rule.onNodeWithText("CB Radio").performClick()
    }

    /**
     * Limiting the match to nodes under a popup keeps it off the anchor field, which can show the
     * same text as an option.
     */
    private fun choose(field: String, option: String) {
        rule.onNodeWithText(field).performScrollTo().performClick()
        rule.onNode(hasText(option) and hasAnyAncestor(isPopup())).performScrollTo().performClick()
    }

    @Test fun stationCategoryAntennaAndGainBasis() {
        choose("Setup", CbSetupCategory.BASE.displayName)
        rule.onNodeWithText("Antenna").assertTextContains(CbAntennaCatalog.antron99.name)
        rule.onNodeWithText(CbSetupCategory.BASE.mountHeightLabel).assertTextContains("25")
        rule.onNodeWithText(CbAntennaCatalog.antron99.gainBasisNote).assertExists()
        // performScrollTo fails when no node matches, so it also works as an existence check on
        // the card text "3.0 dBi · Good …".
        rule.onNodeWithText("3.0 dBi · Good", substring = true).performScrollTo()

        choose("Gain figures", CbGainBasis.MANUFACTURER_CLAIM.displayName)
        rule.onNodeWithText("9.9 dBi · Good", substring = true).performScrollTo()
        // No axis field exists until a directional antenna is chosen.
        rule.onNodeWithText("Dipole axis").assertDoesNotExist()

        choose("Antenna", CbAntennaCatalog.horizontalDipole.name)
        rule.onNodeWithText("Dipole axis").performScrollTo().performTextReplacement("45")
        assertEquals(45.0, vm.setup.dipoleAxisBearingDegrees, 0.0)
        // The field text reaches the setup as a number, while distances stay in miles because the
        // units were not changed.
        rule.onNodeWithText("Radio horizon", substring = true).assertTextContains("mi", substring = true)
    }

    @Test fun metricConvertsStationTexts() {
        rule.onNodeWithText("METRIC").performScrollTo().performClick()
        rule.onNodeWithText(CbSetupCategory.MOBILE.mountHeightLabel).assertTextContains("1.52")
        rule.onNodeWithText("Analysis radius").performScrollTo().assertTextContains("16.09")
        rule.onNodeWithText("Receiver antenna height").performScrollTo().assertTextContains("2")
        // Every comparison card now shows its distances in km.
        rule.onAllNodesWithText(" km · Marginal", substring = true).assertCountEquals(5)
        // The setup keeps metres whatever the display unit; the small delta only absorbs
        // floating-point error.
        assertEquals(1.52, vm.setup.mountHeightMeters, 1e-9)
    }

    @Test fun channelAndReceiverFeedTheSetup() {
        choose("CB channel", "Channel 9 — 27.065 MHz")
        assertEquals(27.065, vm.setup.channel.frequencyMHz, 0.0)
        // The first card's reach with matching polarization is captured so that it can be compared
        // after switching the receiver to horizontal.
        val copolar = vm.antennaComparison.first()
        choose("Receiver polarization", "Horizontal")
        // Each of the five cards carries the cross-polarization note, and the first card's Good
        // reach shrinks.
        rule.onAllNodesWithText("includes 20 dB cross-polarization loss").assertCountEquals(5)
        assertTrue(vm.antennaComparison.first().goodKm < copolar.goodKm)
        // Even with the cross-polarization loss, a 6 dBi receiver antenna still leaves a positive
        // Good reach.
        rule.onNodeWithText("Receiver antenna gain").performScrollTo().performTextReplacement("6")
        assertTrue(vm.antennaComparison.first().goodKm > 0.0)
    }

    @Test fun powerClampsAndWarns() {
        rule.onNodeWithText("Power").performScrollTo().performTextReplacement("1500")
        // Entries above 1000 W are rewritten to 1000 in the field itself, with a warning.
        rule.onNodeWithText("Power").assertTextContains("1000")
        rule.onNodeWithText("1,000 W is the app's power limit.").assertExists()
        rule.onNodeWithText("Power").performTextReplacement("5")
        rule.onNodeWithText("1,000 W is the app's power limit.").assertDoesNotExist()
        // A value back within the app's limit clears that warning, and 5 W instead triggers the
        // Part 95 notice.
        rule.onNodeWithText("5 W is above the FCC Part 95 CB limit of 4 W carrier.").assertExists()
        // 5 W is 5000 mW, and 10·log10(5000) ≈ 37.0 dBm.
        rule.onNodeWithText("EIRP 37.0 dBm (5.0 W)", substring = true).assertExists()
    }

    @Test fun comparisonCardsGrowWithPowerAndIncludeCustom() {
        val mobile = CbAntennaCatalog.antennas(CbSetupCategory.MOBILE)
        val before = vm.antennaComparison
        // The cards follow the mobile category's catalog, in the same order.
        assertEquals(mobile.map { it.id }, before.map { it.antenna.id })
        for (antenna in mobile) {
            // Names may also appear in the Antenna dropdown field, so only presence is checked,
            // not a count.
            assertTrue(rule.onAllNodesWithText(antenna.name).fetchSemanticsNodes().isNotEmpty())
        }
        rule.onNodeWithText("Power").performScrollTo().performTextReplacement("100")
        val after = vm.antennaComparison
        // Raising the power to 100 W lengthens every card's Good reach.
        for (i in before.indices) assertTrue(after[i].goodKm > before[i].goodKm)

        choose("Antenna", "Custom antenna")
        rule.onNodeWithText("Antenna length").performScrollTo()
        assertEquals(CbViewModel.CUSTOM_ANTENNA_ID, vm.antennaComparison.last().antenna.id)
        // Two matches: the dropdown field showing the selection and the custom card appended last.
        assertEquals(2, rule.onAllNodesWithText("Custom antenna").fetchSemanticsNodes().size)
    }
}
