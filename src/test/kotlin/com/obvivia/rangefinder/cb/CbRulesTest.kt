/*
 * Checks the CB range rules with plain JUnit: horizon-capped flat ground range, azimuth pattern
 * offsets, and how a setup clamps power and builds the site parameters that coverage uses.
 */
package com.obvivia.rangefinder.cb

import com.obvivia.rangefinder.core.GeoCoordinate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CbRulesTest {
    @Test fun flatGroundRangeIsCappedByTheRadioHorizon() {
        // The expected value fits the common 4.12 × (√h1 + √h2) km horizon rule: 4.12 × (3.162 +
        // 1.225) ≈ 18.07, within the 0.01 tolerance.
        assertEquals(18.08, CbRange.radioHorizonKm(10.0, 1.5), 0.01)
        val strong = CbRange.flatGroundRangeKm(60.0, 0.0, 27.185, 10.0, 1.5, -109.0)
        // The strong case returns exactly the horizon, so the cap, not the signal, sets its range.
        assertEquals(CbRange.radioHorizonKm(10.0, 1.5), strong, 1e-9)
        val weak = CbRange.flatGroundRangeKm(36.0, 0.0, 27.185, 2.0, 2.0, -73.0)
        assertTrue(weak > 0.0 && weak < CbRange.radioHorizonKm(2.0, 2.0))
        // At the found range the signal sits at the threshold.
        assertEquals(-73.0, CbLineOfSightModel.receivedDbm(36.0, 0.0, weak * 1000, 27.185, 2.0, 2.0), 1e-6)
        // A signal too weak at any distance gives 0 km rather than a negative range.
        assertEquals(0.0, CbRange.flatGroundRangeKm(-100.0, 0.0, 27.185, 2.0, 2.0, -73.0), 0.0)
    }

    @Test fun dipolePatternFallsOffTowardsTheWireEnds() {
        val dipole = CbAzimuthPattern.HORIZONTAL_DIPOLE
        assertEquals(0.0, dipole.gainOffsetDb(0.0, 90.0), 1e-9)
        assertEquals(-4.0, dipole.gainOffsetDb(45.0, 90.0), 0.1)
        // At 270° the offset equals NULL_FLOOR_DB exactly, with no tolerance.
        assertEquals(CbAzimuthPattern.NULL_FLOOR_DB, dipole.gainOffsetDb(270.0, 90.0), 0.0)
        assertEquals(0.0, CbAzimuthPattern.OMNIDIRECTIONAL.gainOffsetDb(90.0, 90.0), 0.0)
    }

    @Test fun setupClampsPowerAndChargesCrossPolarization() {
        val setup = CbSetup(CbSetupCategory.BASE, CbAntennaCatalog.horizontalDipole, requestedPowerWatts = 5000.0)
        // The base setup caps the requested 5000 W at 1000 W, and EIRP adds the dipole's 2.15 dBi
        // to that capped power.
        assertEquals(1000.0, setup.powerWatts, 0.0)
        assertEquals(CbPower.dbm(1000.0) + 2.15, setup.eirpDbm, 1e-9)
        val params = setup.siteParameters(GeoCoordinate(0.0, 0.0), 10.0, 2.0, 0.0)
        assertEquals(-20.0, params.receiverAntennaGainDbi, 0.0)
        // 7.62 m is 25 ft, the base mount height that the UI test later reads back in imperial.
        assertEquals(7.62, params.antennaHeightAboveGroundMeters, 1e-9)
        assertEquals(27.185, params.frequencyMHz, 0.0)
        assertEquals(9.9, CbAntennaCatalog.antron99.gainDbi(CbGainBasis.MANUFACTURER_CLAIM), 0.0)
        assertEquals(0.0, CbAntennaCatalog.whip107.gainDbi(CbGainBasis.MANUFACTURER_CLAIM), 0.0)
        assertEquals("5 W is above the FCC Part 95 CB limit of 4 W carrier.", CbPowerMode.AM_CARRIER.limitWarning(5.0))
        // CUSTOM power gives no limit warning, even at 500 W.
        assertNull(CbPowerMode.CUSTOM.limitWarning(500.0))
    }
}
