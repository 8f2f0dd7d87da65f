/*
 * Answers point-elevation queries from 1°×1° SRTM height tiles, each keyed by its south-west
 * corner. elevationMeters turns a coordinate into a key, then checks the loaded tiles, the keys
 * known to have no tile and the pending fetches, all under one mutex. The first caller for an
 * uncached key becomes the owner. It reads the .hgt file from disk, or downloads and gunzips it,
 * records the result, and completes a deferred that other callers for that key await. The
 * companion object converts between coordinates, keys and remote paths.
 */
package com.obvivia.rangefinder.core

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.zip.GZIPInputStream
import kotlin.math.floor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Elevation backed by 1°×1° SRTM tiles, fetched lazily from the AWS "skadi" endpoint,
 * gunzipped, and cached on disk ([cacheDirectory]). Point sampling is done by
 * [ElevationTile.interpolatedElevation].
 *
 * Requests are de-duplicated: if several callers ask for the same uncached tile at once, only
 * one network fetch runs and the rest wait on its result. Points with no published tile
 * resolve to 0 m rather than throwing, and are negatively cached so repeat queries don't
 * re-hit the network.
 */
class SrtmElevationProvider(private val cacheDirectory: File) : ElevationProvider {
    // Guards all shared state below. The lock is never held across a suspension.
    private val mutex = Mutex()
    /**
     * Loaded tiles by key; entries are never evicted.
     */
    private val memoryCache = hashMapOf<String, ElevationTile>()
    /**
     * Keys whose server answer was 403 or 404; they stay here for the provider's lifetime and
     * always yield 0 m.
     */
    private val knownMissing = hashSetOf<String>()
    /**
     * One deferred per key being fetched; its presence makes later callers wait instead of
     * starting a second download.
     */
    private val inFlight = hashMapOf<String, CompletableDeferred<ElevationTile?>>()

    init {
        cacheDirectory.mkdirs()
    }

    override suspend fun elevationMeters(at: GeoCoordinate): Double {
        val key = tileKey(at)
        // Take the lock only long enough to decide whether this caller owns the fetch or must wait.
        val (deferred, isOwner) = mutex.withLock {
            // The inline withLock lets this return leave elevationMeters directly, releasing the
            // lock on the way out.
            memoryCache[key]?.let { return it.interpolatedElevation(at.latitude, at.longitude) }
            if (key in knownMissing) return 0.0
            val existing = inFlight[key]
            // A pending fetch makes this caller a waiter; otherwise it registers a fresh deferred
            // and owns the fetch.
            if (existing != null) existing to false
            else CompletableDeferred<ElevationTile?>().also { inFlight[key] = it } to true
        }

        if (isOwner) {
            try {
                // The network + gzip work runs on the IO dispatcher with no lock held, so
                // requests for other tiles proceed concurrently. Waiters on this tile are suspended.
                val tile = withContext(Dispatchers.IO) { loadOrDownload(key) }
                // The outcome is recorded and the pending entry removed before complete(), so
                // callers arriving afterwards hit the cache rather than a finished deferred.
                mutex.withLock {
                    if (tile == null) knownMissing += key else memoryCache[key] = tile
                    inFlight.remove(key)
                }
                deferred.complete(tile)
            } catch (e: Throwable) {
                // Failures are not cached, so the next request retries; current waiters see the
                // exception rethrown by await().
                mutex.withLock { inFlight.remove(key) }
                deferred.completeExceptionally(e)
            }
        }
        // The owner also awaits its own, already-completed deferred, so every path shares this
        // line; a null tile gives 0.0.
        return deferred.await()?.interpolatedElevation(at.latitude, at.longitude) ?: 0.0
    }

    private fun loadOrDownload(key: String): ElevationTile? {
        val (swLatitude, swLongitude) = swCorner(key)
        val cachedFile = File(cacheDirectory, "$key.hgt")
        // A zero-length file is treated as absent and triggers a new download.
        if (cachedFile.exists() && cachedFile.length() > 0L) {
            return ElevationTile.fromFile(swLatitude, swLongitude, cachedFile)
        }

        val connection = try {
            val url = URL(remoteUrl(key))
            (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 20_000
                readTimeout = 60_000
            }
        } catch (e: IOException) {
            throw ElevationException("Network error fetching elevation tile: ${e.message}", e)
        }

        return try {
            when (val responseCode = connection.responseCode) {
                // A null result marks the tile as missing rather than as an error.
                HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> null
                HttpURLConnection.HTTP_OK -> {
                    // Writing to .part and renaming keeps an interrupted download from leaving a
                    // truncated .hgt that would pass the check above.
                    val partialFile = File(cacheDirectory, "$key.hgt.part")
                    GZIPInputStream(connection.inputStream.buffered()).use { gzip ->
                        FileOutputStream(partialFile).buffered().use { output ->
                            gzip.copyTo(output)
                        }
                    }
                    if (!partialFile.renameTo(cachedFile)) {
                        throw ElevationException("Could not save elevation tile")
                    }
                    ElevationTile.fromFile(swLatitude, swLongitude, cachedFile)
                }
                else -> throw ElevationException("Elevation server returned HTTP $responseCode")
            }
        } catch (e: ElevationException) {
            // ElevationException is rethrown as is, not wrapped a second time by the IOException
            // handler.
            throw e
        } catch (e: IOException) {
            throw ElevationException("Network error fetching elevation tile: ${e.message}", e)
        } finally {
            // Runs on success, null and error alike.
            connection.disconnect()
        }
    }

    companion object {
        /** Tile key such as "N46W120" — the SW (lower-left) corner of the 1° cell containing [c]. */
        fun tileKey(c: GeoCoordinate): String {
            // floor, not truncation: longitude -119.5 becomes -120, giving W120, and latitude 46.3
            // gives N46.
            val lat = floor(c.latitude).toInt()
            val lon = floor(c.longitude).toInt()
            return String.format(
                Locale.US, "%s%02d%s%03d",
                if (lat >= 0) "N" else "S", kotlin.math.abs(lat),
                if (lon >= 0) "E" else "W", kotlin.math.abs(lon),
            )
        }

        /** Inverse of [tileKey]: the SW (lower-left) corner as signed (latitude, longitude). */
        fun swCorner(key: String): Pair<Int, Int> {
            // Relies on the fixed seven-character layout, for example "S03E045" → (-3, 45).
            val lat = key.substring(1, 3).toInt() * if (key[0] == 'S') -1 else 1
            val lon = key.substring(4, 7).toInt() * if (key[3] == 'W') -1 else 1
            return lat to lon
        }

        /** System property that replaces the tile server's base URL, for example a local one. */
        const val BASE_URL_PROPERTY = "rangefinder.elevationBaseUrl"

        /**
         * The first three characters (e.g. "N46") form the directory.
         */
        fun remoteUrl(key: String): String =
            System.getProperty(BASE_URL_PROPERTY, "https://s3.amazonaws.com/elevation-tiles-prod/skadi") +
                "/${key.substring(0, 3)}/$key.hgt.gz"
    }
}
