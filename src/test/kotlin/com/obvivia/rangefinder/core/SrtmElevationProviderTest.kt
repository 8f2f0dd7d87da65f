/*
 * Runs SrtmElevationProvider against TestTerrain's local tile server and against no server at all.
 * It checks downloading and disk caching, lookups served only from the cache, tile naming, and how
 * 404, 500 and connection failures are reported.
 */
package com.obvivia.rangefinder.core

import com.obvivia.rangefinder.TestTerrain
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

/** Job 6: tiles come from the disk cache, else from the server; 404 is 0 m, other failures throw. */
class SrtmElevationProviderTest {
    // On a sample row (1/120 degree apart), so no interpolation between rows.
    private val ridge = GeoCoordinate(36.625, -118.3)
    /**
     * 1200 + 1200 × (1 − 0.005 / 0.02) = 2100 m, since the point is 0.005° south of the ridge
     * line.
     */
    private val ridgeHeight = TestTerrain.elevation(36.625)

    @Test fun downloadsCachesAndReadsTheCacheWithTheServerStopped() = runBlocking {
        val cache = Files.createTempDirectory("cache").toFile()
        TestTerrain.serve().use {
            assertEquals(ridgeHeight, SrtmElevationProvider(cache).elevationMeters(ridge), 1.0)
        }
        // The cached tile is stored uncompressed: 121 × 121 samples of 2 bytes each is 29,282
        // bytes.
        assertTrue(File(cache, "N36W119.hgt").length() == 121L * 121 * 2)
        // This provider is created after the server has stopped, so both lookups must come from
        // the cached file.
        val offline = SrtmElevationProvider(cache)
        assertEquals(ridgeHeight, offline.elevationMeters(ridge), 1.0)
        assertEquals(1200.0, offline.elevationMeters(GeoCoordinate(36.3, -118.3)), 1.0)
        // tileKey floors longitude -118.3 to -119, the tile's west edge.
        assertEquals("N36W119", SrtmElevationProvider.tileKey(ridge))
        assertEquals(-3 to 45, SrtmElevationProvider.swCorner("S03E045"))
    }

    @Test fun missingTileIsSeaLevelAndServerErrorsFail() = runBlocking {
        val folder = TestTerrain.folder()
        // A folder where the tile should be: the server can't read it and answers 500.
        File(folder, "N10E010.hgt").mkdir()
        TestTerrain.serve(folder).use {
            val provider = SrtmElevationProvider(Files.createTempDirectory("cache").toFile())
            // Latitude -10.5 floors to tile S11E010, which the folder lacks, so the 404 reads as
            // sea level.
            assertEquals(0.0, provider.elevationMeters(GeoCoordinate(-10.5, 10.5)), 0.0)
            val error = assertThrows(ElevationException::class.java) {
                runBlocking { provider.elevationMeters(GeoCoordinate(10.5, 10.5)) }
            }
            assertEquals("Elevation server returned HTTP 500", error.message)
        }
        // The server is closed here, yet the base-URL property still points at its port, so the
        // fetch fails to connect.
        val unreachable = SrtmElevationProvider(Files.createTempDirectory("cache").toFile())
        val error = assertThrows(ElevationException::class.java) {
            runBlocking { unreachable.elevationMeters(GeoCoordinate(10.5, 10.5)) }
        }
        assertTrue(error.message!!.startsWith("Network error fetching elevation tile"))
    }
}
