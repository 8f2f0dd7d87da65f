/*
 * Converts between text and GeoCoordinate, using latitude-then-longitude order in both directions.
 */
package com.obvivia.rangefinder.core

import java.util.Locale

object CoordinateParsing {
    /** Accepts "lat, lon" or "lat lon" format. Returns null if unparseable or out of range. */
    fun parse(text: String): GeoCoordinate? {
        // Commas become spaces, so "12.5,-3" and "12.5 , -3" both yield two parts, while three
        // numbers are rejected.
        val parts = text.replace(",", " ").split(" ").filter { it.isNotBlank() }
        if (parts.size != 2) return null
        val lat = parts[0].toDoubleOrNull() ?: return null
        val lon = parts[1].toDoubleOrNull() ?: return null
        if (lat !in -90.0..90.0 || lon !in -180.0..180.0) return null
        return GeoCoordinate(lat, lon)
    }

    fun format(c: GeoCoordinate): String {
        // Locale.US keeps a dot decimal separator, which parse needs because it treats commas as
        // separators.
        return "%.6f, %.6f".format(Locale.US, c.latitude, c.longitude)
    }
}
