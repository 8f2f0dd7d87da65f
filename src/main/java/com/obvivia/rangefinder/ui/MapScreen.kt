/*
 * Shows coverage results on an osmdroid map inside Compose, with a legend and status panel and a
 * map attribution laid over it. One MapView is built once and kept across recompositions. Its
 * global Configuration is set just before the view is created. On every recomposition,
 * AndroidView's update block clears the overlays and rebuilds them from the current parameters:
 * sector polygons from SectorPolygonBuilder, then a site marker. It then fits the viewport to the
 * analysis range if a result exists, or only recentres on the site if not.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obvivia.rangefinder.core.CoverageBand
import com.obvivia.rangefinder.core.CoverageResult
import com.obvivia.rangefinder.core.GeoCoordinate
import com.obvivia.rangefinder.core.GeoMath
import com.obvivia.rangefinder.core.Rgba
import java.io.File
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon

/**
 * Converts 0..1 colour channels to a packed ARGB int. Only alpha is scaled and clamped to 0..255,
 * so a=0.5 with alphaScale 1.0 gives 127 (127.5 truncated), and alphaScale 0.0 always gives 0.
 */
private fun Rgba.toArgb(alphaScale: Double = 1.0): Int {
    val a = (a * alphaScale * 255).toInt().coerceIn(0, 255)
    val r = (r * 255).toInt()
    val g = (g * 255).toInt()
    val b = (b * 255).toInt()
    return android.graphics.Color.argb(a, r, g, b)
}

@Composable
fun CoverageMap(
    coordinate: GeoCoordinate?,
    result: CoverageResult?,
    bandsForLegend: List<CoverageBand>,
    isCalculating: Boolean,
) {
    val context = LocalContext.current

    // remember keeps a single MapView for this composition, so the tile cache and view state
    // survive recomposition.
    val mapView = remember {
        Configuration.getInstance().apply {
            userAgentValue = context.packageName
            osmdroidBasePath = context.cacheDir
            osmdroidTileCache = File(context.cacheDir, "tiles")
        }
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true) // pinch-to-zoom
            // This is the starting zoom before any site is known. Later fits and recentres replace
            // it.
            controller.setZoom(10.0)
        }
    }

    // Lifecycle hookup for osmdroid.
    DisposableEffect(Unit) {
        // With the Unit key this runs once when the map enters composition. It resumes osmdroid
        // there and pauses it when the map leaves.
        mapView.onResume()
        onDispose { mapView.onPause() }
    }

    Box(Modifier.fillMaxSize()) {
        // factory only hands back the remembered view. The update block runs again whenever the
        // inputs change, which is why it starts by clearing overlays: otherwise polygons and
        // markers from earlier passes would pile up.
        AndroidView(
            factory = { mapView },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                view.overlays.clear()

                val sectors = result?.let { SectorPolygonBuilder.build(it) } ?: emptyList()
                sectors.forEach { sector ->
                    val polygon = Polygon(view).apply {
                        // Each sector is added in list order, so later sectors draw above earlier
                        // ones where they overlap.
                        points = sector.points.map { GeoPoint(it.latitude, it.longitude) }
                        fillPaint.color = sector.color.toArgb()
                        // The outline gets alpha 0 and width 0, so adjacent sectors show no seams,
                        // only their fills.
                        outlinePaint.color = sector.color.toArgb(alphaScale = 0.0)
                        outlinePaint.strokeWidth = 0f
                    }
                    view.overlays.add(polygon)
                }

                val site = result?.siteParameters?.location ?: coordinate
                if (site != null) {
                    // The marker uses the result's site location first and falls back to the
                    // picked coordinate before any result exists. The bottom-centre anchor puts
                    // the pin's tip on the point.
                    val marker = Marker(view).apply {
                        position = GeoPoint(site.latitude, site.longitude)
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        title = "Site"
                    }
                    view.overlays.add(marker)
                }

                // Snap the viewport to the full analysis range once it's known.
                if (result != null) {
                    // The range is converted from kilometres to metres for GeoMath. For example,
                    // 50 km becomes 50000 m, and the box edges are the points 50000 m away at
                    // bearings 0, 180, 90 and 270.
                    val rangeM = result.siteParameters.maxAnalysisRangeKm * 1000
                    val center = result.siteParameters.location
                    val north = GeoMath.destination(center, 0.0, rangeM)
                    val south = GeoMath.destination(center, 180.0, rangeM)
                    val east = GeoMath.destination(center, 90.0, rangeM)
                    val west = GeoMath.destination(center, 270.0, rangeM)
                    // post defers the fit until after pending layout, so the view has its size.
                    // The fit is unanimated with a 48-pixel border. It runs on every update while
                    // a result exists, so any manual pan or zoom is reset on the next
                    // recomposition.
                    view.post {
                        view.zoomToBoundingBox(
                            BoundingBox(
                                north.latitude, east.longitude, south.latitude, west.longitude,
                            ),
                            false, 48,
                        )
                    }
                } else if (site != null) {
                    // Without a result only the centre moves, and the current zoom is kept.
                    view.controller.setCenter(GeoPoint(site.latitude, site.longitude))
                }

                view.invalidate()
            },
        )

        // Legend / status overlay.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(10.dp)
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.9f), RoundedCornerShape(10.dp))
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Coverage", style = MaterialTheme.typography.labelLarge)
            // The strongest band is listed first.
            bandsForLegend.sortedByDescending { it.strength }.forEach { band ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The swatch uses the band's RGB with a fixed 0.8 alpha, whatever alpha the
                    // band carries.
                    Box(
                        Modifier
                            .size(14.dp)
                            .background(
                                Color(
                                    band.color.r.toFloat(),
                                    band.color.g.toFloat(),
                                    band.color.b.toFloat(),
                                    0.8f,
                                ),
                                RoundedCornerShape(3.dp),
                            )
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(band.label, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The hint or progress text appears only until a result exists.
            if (result == null) {
                Text(
                    if (isCalculating) "Calculating…" else "Run Calculate Coverage on the Parameters tab.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // This attribution stays pinned to the bottom-right corner above the map tiles.
        Text(
            "© OpenStreetMap contributors",
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .background(Color.White.copy(alpha = 0.7f))
                .padding(4.dp),
            color = Color.Black,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
