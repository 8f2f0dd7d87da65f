/*
 * Unit tests for the core coverage engine: CoverageCalculator over synthetic elevation providers,
 * both propagation models on a hand-built three-point profile, knife-edge loss, great-circle math,
 * coordinate parsing and SRTM tile sampling. The terrain is written inline, so each expected reach
 * or loss follows from heights given in the test rather than from downloaded tiles.
 */
package com.obvivia.rangefinder.core

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {
    private val site = GeoCoordinate(36.5, -118.5)

    /** Flat ground at 1000 m with a 600 m high ridge 4 to 5 km north of the site. */
    private val ridgeNorth = object : ElevationProvider {
        // Distance is measured along the site's meridian, so only latitude matters; the latitude
        // check keeps the same 4 to 5 km band south of the site flat.
        override suspend fun elevationMeters(at: GeoCoordinate): Double {
            val north = GeoMath.distanceMeters(site, GeoCoordinate(at.latitude, site.longitude))
            return if (at.latitude > site.latitude && north in 4_000.0..5_000.0) 1600.0 else 1000.0
        }
    }

    /**
     * Bearings are matched with ==, so a sample must sit at exactly 0.0, 45.0 and so on; first and
     * getValue throw if the bearing or the band is absent.
     */
    private fun reach(result: CoverageResult, bearing: Double, bandId: String) =
        result.bearingSamples.first { it.bearingDegrees == bearing }.bandBoundaries.getValue(bandId)

    @Test fun coverageReachesLessFarBehindARidgeWithEitherModel() = runBlocking {
        for (type in PropagationModelType.entries) {
            val parameters = SiteParameters(site, 10.0, 3.0, 50.0, 146.52, 30.0, type)
            var lastProgress = 0.0
            // Eight bearings step 360 / 8 = 45° from north, as the list below checks; the progress
            // callback's last value must be 1.0.
            val result = CoverageCalculator(ridgeNorth, bearingCount = 8, samplesPerBearing = 60)
                .computeCoverage(parameters) { lastProgress = it }
            assertEquals(1.0, lastProgress, 1e-9)
            // Bands come back in ascending strength order, whatever order the model type lists
            // them in.
            assertEquals(type.bands.sortedBy { it.strength }, result.bands)
            assertEquals(listOf(0.0, 45.0, 90.0, 135.0, 180.0, 225.0, 270.0, 315.0), result.bearingSamples.map { it.bearingDegrees })
            // The ridge cuts line of sight short, and costs the diffraction model its best band.
            val band = if (type == PropagationModelType.SIMPLE_LINE_OF_SIGHT) "los.marginal" else "diff.excellent"
            assertTrue("$type north", reach(result, 0.0, band) < 5_000.0)
            assertTrue("$type south", reach(result, 180.0, band) > 10_000.0)
        }
    }

    @Test fun gainOffsetPerBearingShapesTheReach() = runBlocking {
        val flat = object : ElevationProvider {
            override suspend fun elevationMeters(at: GeoCoordinate) = 0.0
        }
        val parameters = SiteParameters(site, 30.0, 0.0, 5.0, 146.52, 40.0)
        // With four bearings at 0, 90, 180 and 270°, only the 90° ray loses 30 dB, so its
        // good-band reach falls short of the northern one over the same flat sea-level ground.
        val result = CoverageCalculator(flat, bearingCount = 4, samplesPerBearing = 80).computeCoverage(
            parameters, TerrainDiffractionModel, PropagationModelType.TERRAIN_DIFFRACTION.bands,
            gainOffsetDbForBearing = { if (it == 90.0) -30.0 else 0.0 },
        )
        assertTrue(reach(result, 90.0, "diff.good") < reach(result, 0.0, "diff.good"))
        assertEquals(parameters, result.siteParameters)
        val metrics = result.bandMetrics()
        assertEquals("Excellent (>= -80 dBm)", metrics.first().bandLabel)
        assertTrue(metrics.all { it.maxRangeKm >= it.averageRangeKm })
    }

    @Test fun modelsScoreClearAndBlockedPaths() {
        val parameters = SiteParameters(site, 10.0, 0.0, 1.0)
        // Three points 5 km apart, with flat ends at 0 m; the middle height is the only thing that
        // varies.
        fun profile(middle: Double) = TerrainProfile(
            listOf(TerrainProfilePoint(0.0, 0.0), TerrainProfilePoint(5_000.0, middle), TerrainProfilePoint(10_000.0, 0.0)),
            10.0, 10.0, 146.52,
        )
        assertTrue(SimpleLOSModel.evaluate(profile(0.0), parameters) in 0.0..60.0)
        assertTrue(SimpleLOSModel.evaluate(profile(50.0), parameters) < 0.0)
        val clear = TerrainDiffractionModel.evaluate(profile(0.0), parameters)
        // 1 W is 30 dBm; free space over 10 km at 146.52 MHz loses about 95.8 dB.
        assertEquals(30.0 - FreeSpacePathLoss.lossDb(10_000.0, 146.52), clear, 1e-9)
        assertTrue(TerrainDiffractionModel.evaluate(profile(50.0), parameters) < clear - 6.0)
        // At argument 0 the knife-edge loss is about 6 dB; at -1 it is exactly 0 rather than a
        // gain.
        assertEquals(6.0, KnifeEdgeDiffraction.diffractionLossDb(0.0), 0.1)
        assertEquals(0.0, KnifeEdgeDiffraction.diffractionLossDb(-1.0), 0.0)
    }

    @Test fun geoMathDistanceBearingAndDestination() {
        // Matches a sphere of radius 6371 km: 6,371,000 × π / 180 ≈ 111,195 m per degree of
        // latitude.
        assertEquals(111_195.0, GeoMath.distanceMeters(GeoCoordinate(0.0, 0.0), GeoCoordinate(1.0, 0.0)), 1.0)
        assertEquals(270.0, GeoMath.initialBearingDegrees(GeoCoordinate(10.0, 10.0), GeoCoordinate(10.0, 9.0)), 0.5)
        val there = GeoMath.destination(site, 135.0, 25_000.0)
        assertEquals(25_000.0, GeoMath.distanceMeters(site, there), 1e-3)
        assertEquals(135.0, GeoMath.initialBearingDegrees(site, there), 0.01)
        // Going 22,239 m east along the equator is about 0.2°, so 179.9 + 0.2 = 180.1 must wrap to
        // -179.9.
        assertEquals(-179.9, GeoMath.destination(GeoCoordinate(0.0, 179.9), 90.0, 22_239.0).longitude, 1e-3)
    }

    @Test fun coordinateParsingAcceptsTwoNumbersInRange() {
        assertEquals(GeoCoordinate(12.5, -3.0), CoordinateParsing.parse("12.5,-3"))
        assertEquals(GeoCoordinate(46.5, -120.25), CoordinateParsing.parse(" 46.5  -120.25 "))
        // Rejected inputs are three numbers, latitude above 90, longitude above 180, words and the
        // empty string; format prints six decimals.
        for (bad in listOf("1 2 3", "91, 0", "0, 181", "north, west", "")) assertNull(bad, CoordinateParsing.parse(bad))
        assertEquals("46.500000, -120.250000", CoordinateParsing.format(GeoCoordinate(46.5, -120.25)))
    }

    @Test fun elevationTileInterpolatesAndRejectsBadSizes() {
        // 3 x 3 from the north-west corner; the centre sample is a void.
        val values = shortArrayOf(100, 200, 300, 400, Short.MIN_VALUE, 600, 700, 800, 900)
        // Each sample becomes two bytes, high byte first, so the tile is read big-endian;
        // Short.MIN_VALUE is the SRTM void value.
        val bytes = ByteArray(18) { i -> (values[i / 2].toInt() shr (if (i % 2 == 0) 8 else 0)).toByte() }
        val tile = ElevationTile.fromBytes(36, -119, bytes)
        assertEquals(100.0, tile.interpolatedElevation(37.0, -119.0), 1e-9)
        assertEquals(900.0, tile.interpolatedElevation(36.0, -118.0), 1e-9)
        // In a 3 × 3 tile, samples are 0.5° apart, so -118.75 lies halfway between the top row's
        // 100 and 200 samples: 150.
        assertEquals(150.0, tile.interpolatedElevation(37.0, -118.75), 1e-9)
        // The centre void reads as 0 m.
        assertEquals(0.0, tile.interpolatedElevation(36.5, -118.5), 1e-9)
        assertThrows(ElevationException::class.java) { ElevationTile.fromBytes(36, -119, ByteArray(16)) }
        // 16 bytes is 8 samples, which is not a square count, and 17 bytes is an odd length; both
        // throw.
        assertThrows(ElevationException::class.java) { ElevationTile.fromBytes(36, -119, ByteArray(17)) }
    }
}
