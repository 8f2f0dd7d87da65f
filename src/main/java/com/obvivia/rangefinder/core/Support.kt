/*
 * Fixes the formatting to Locale.US so the output always uses a decimal point.
 */
package com.obvivia.rangefinder.core

import java.util.Locale

/** Fixed-precision formatting independent of the device locale (decimal point, not comma). */
fun fmt1(v: Double): String = String.format(Locale.US, "%.1f", v)
fun fmt6(v: Double): String = String.format(Locale.US, "%.6f", v)
@JvmName("fmt1Receiver") fun Double.fmt1(): String = fmt1(this)
@JvmName("fmt6Receiver") fun Double.fmt6(): String = fmt6(this)
