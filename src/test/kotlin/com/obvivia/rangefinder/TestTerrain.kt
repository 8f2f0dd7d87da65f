package com.obvivia.rangefinder

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.obvivia.rangefinder.core.SrtmElevationProvider
import com.obvivia.rangefinder.stubs.SrtmTileServer
import org.osmdroid.views.MapView
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import kotlin.math.abs
import kotlin.math.max

/**
 * 121 x 121 sample tiles around the default site (36.578581, -118.291995) for the stand-in tile
 * server: ground at 1200 m with an east-west ridge rising to 2400 m about 4.6 km north of the site.
 */
object TestTerrain {
    const val RIDGE_LATITUDE = 36.62

    fun elevation(latitude: Double): Double = 1200.0 + 1200.0 * max(0.0, 1 - abs(latitude - RIDGE_LATITUDE) / 0.02)

    fun folder(): File = Files.createTempDirectory("tiles").toFile().also { folder ->
        for ((key, swLongitude) in listOf("N36W119" to -119, "N36W118" to -118)) {
            val side = 121
            val samples = ByteBuffer.allocate(side * side * 2)
            for (row in 0 until side) repeat(side) {
                samples.putShort(elevation(36 + 1.0 - row / (side - 1.0)).toInt().toShort())
            }
            File(folder, "$key.hgt").writeBytes(samples.array())
        }
    }

    /** Serves [folder] and points the app's elevation provider at it. */
    fun serve(folder: File = folder()): SrtmTileServer = SrtmTileServer(folder).also {
        System.setProperty(SrtmElevationProvider.BASE_URL_PROPERTY, it.baseUrl)
    }

    /** The coverage map in [root], kept off the tile network. */
    fun mapView(root: View): MapView = find(root)!!.also { it.setUseDataConnection(false) }

    private fun find(view: View): MapView? =
        view as? MapView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
}
