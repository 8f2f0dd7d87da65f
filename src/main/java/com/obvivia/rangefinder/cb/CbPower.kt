/*
 * Converts between watts and dBm and caps entered power at the app limit.
 */
package com.obvivia.rangefinder.cb

import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

// MARK: - Power in watts

/**
 * Power is entered in watts and converted to dBm for the calculations.
 */
object CbPower {
    /**
     * 1 W gives 30 dBm; the 1e-9 W floor turns zero or negative input into −60 dBm instead of
     * log10 of zero.
     */
    fun dbm(watts: Double): Double = 10 * log10(max(watts, 1e-9) * 1000)

    fun watts(dbm: Double): Double = 10.0.pow((dbm - 30) / 10)

    /** Upper bound on the power the app accepts. */
    const val MAX_APP_WATTS = 1000.0

    fun clampedToAppLimit(watts: Double): Double = minOf(watts, MAX_APP_WATTS)

    const val APP_LIMIT_MESSAGE = "1,000 W is the app's power limit."
}
