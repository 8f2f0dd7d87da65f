/*
 * Reads a square grid of elevation samples spanning one degree of latitude and longitude and
 * returns bilinearly interpolated heights. Tiles come from a byte array or a read-only
 * memory-mapped file, both read as big-endian shorts.
 */
package com.obvivia.rangefinder.core

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.ShortBuffer
import java.nio.channels.FileChannel
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * One decoded square block of elevation data. Samples are stored row-major from the north-west
 * corner, as a size x size grid of 16-bit big-endian signed integers in meters.
 */
class ElevationTile(
    val swLatitude: Int,
    val swLongitude: Int,
    private val samples: ShortBuffer,
) {
    /**
     * Capacity must be a perfect square above 1: 9 samples give side 3, while 8 samples or 1
     * sample throw.
     */
    val sideLength: Int = sqrt(samples.capacity().toDouble()).roundToInt().also {
        if (it * it != samples.capacity() || it <= 1) {
            throw ElevationException("Elevation tile had an unexpected size (${samples.capacity() * 2} bytes)")
        }
    }

    fun interpolatedElevation(latitude: Double, longitude: Double): Double {
        // With side 3, a point half a degree east of the west edge gives xf 1.0, and one on the
        // north edge gives yf 0.
        val xf = (longitude - swLongitude) * (sideLength - 1)
        val yf = (1.0 - (latitude - swLatitude)) * (sideLength - 1)

        // Clamping pins outside points to edge samples, and x1/y1 repeat the last column or row.
        val x0 = xf.toInt().coerceIn(0, sideLength - 1)
        val y0 = yf.toInt().coerceIn(0, sideLength - 1)
        val x1 = minOf(x0 + 1, sideLength - 1)
        val y1 = minOf(y0 + 1, sideLength - 1)

        val tx = xf - x0
        val ty = yf - y0

        fun sample(y: Int, x: Int): Double {
            val raw = samples.get(y * sideLength + x)
            // Voids in the source data are reported as this value; treat them as sea level.
            return if (raw == Short.MIN_VALUE) 0.0 else raw.toDouble().coerceAtLeast(0.0)
        }

        // Blends across each row by tx, then between the rows by ty.
        val top = sample(y0, x0) * (1 - tx) + sample(y0, x1) * tx
        val bottom = sample(y1, x0) * (1 - tx) + sample(y1, x1) * tx
        return top * (1 - ty) + bottom * ty
    }

    companion object {
        fun fromBytes(swLat: Int, swLon: Int, bytes: ByteArray): ElevationTile {
            // An odd byte count cannot form whole 16-bit samples.
            if (bytes.size % 2 != 0) throw ElevationException("Elevation tile had an unexpected size (${bytes.size} bytes)")
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).asShortBuffer()
            return ElevationTile(swLat, swLon, buffer)
        }

        fun fromFile(swLat: Int, swLon: Int, file: File): ElevationTile {
            // A mapped buffer stays valid after the channel closes, so the tile keeps reading it.
            java.io.RandomAccessFile(file, "r").use { raf ->
                val mapped: MappedByteBuffer = raf.channel.map(
                    FileChannel.MapMode.READ_ONLY,
                    0,
                    raf.length(),
                )
                val shorts = mapped.order(ByteOrder.BIG_ENDIAN).asShortBuffer()
                return ElevationTile(swLat, swLon, shorts)
            }
        }
    }
}
