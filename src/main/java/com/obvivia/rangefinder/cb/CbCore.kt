/*
 * Formats numbers compactly for user-facing text such as power warnings.
 */
package com.obvivia.rangefinder.cb

import java.math.BigDecimal
import kotlin.math.floor

private const val FOOT = 0.3048
private const val INCH = 0.0254

/**
 * Formats a number without trailing zeros: whole values print without a
 * decimal point, others as a plain decimal string.
 */
fun fmtG(v: Double): String {
    // The 1e18 bound keeps toLong inside Long range; 4.0 gives "4".
    return if (v == floor(v) && kotlin.math.abs(v) < 1_000_000_000_000_000.0) {
        v.toLong().toString()
    } else {
        // Via toString and BigDecimal, 1.0E-5 prints as "0.00001".
        BigDecimal(v.toString()).stripTrailingZeros().toPlainString()
    }
}
