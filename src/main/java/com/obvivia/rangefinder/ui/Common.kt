/*
 * Supports form fields by formatting numbers for display, parsing typed numbers, converting height
 * and distance text between unit systems, checking coordinates, stamping times and turning band
 * metrics into JSON. Unit conversion always goes through meters or kilometers as the common base.
 * The functions keep no shared state.
 */
package com.obvivia.rangefinder.ui

import com.obvivia.rangefinder.core.BandMetric
import com.obvivia.rangefinder.core.GeoCoordinate
import com.obvivia.rangefinder.core.UnitSystem
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * NaN and infinities give an empty field; otherwise 2.0 prints as "2" and 1.456 as "1.46".
 */
fun fieldNumber(v: Double, decimals: Int = 2): String =
    if (v.isNaN() || v.isInfinite()) ""
    else BigDecimal(v).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

@JvmName("fieldNumberReceiver") fun Double.fieldNumber(decimals: Int = 2): String = fieldNumber(this, decimals)

/** Parse a field as a number, accepting a comma as the decimal separator. */
fun parseNumber(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()

/**
 * Text that does not parse is returned unchanged, so a half-typed field survives a unit switch.
 */
fun convertHeightText(text: String, from: UnitSystem, to: UnitSystem): String =
    parseNumber(text)?.let { fieldNumber(to.heightFromMeters(from.metersFromHeight(it))) } ?: text

fun convertDistanceText(text: String, from: UnitSystem, to: UnitSystem): String =
    parseNumber(text)?.let { fieldNumber(to.distanceFromKilometers(from.kilometersFromDistance(it))) } ?: text

fun parseLocation(latText: String, lonText: String): GeoCoordinate? {
    val latv = parseNumber(latText) ?: return null
    val lonv = parseNumber(lonText) ?: return null
    // Bounds are inclusive, so exactly 90 or -180 is accepted.
    if (latv !in -90.0..90.0 || lonv !in -180.0..180.0) return null
    return GeoCoordinate(latv, lonv)
}

/**
 * Output is UTC with whole seconds and a trailing "Z".
 */
fun nowIso8601(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

@Throws(JSONException::class)
fun metricsToJson(metrics: List<BandMetric>?): JSONArray? {
    // A null list gives null rather than an empty array, while an empty list gives [].
    val arr = metrics ?: return null
    val out = JSONArray()
    arr.forEach { m ->
        out.put(JSONObject()
            .put("bandLabel", m.bandLabel)
            .put("maxRangeKm", m.maxRangeKm)
            .put("averageRangeKm", m.averageRangeKm))
    }
    return out
}
