/*
 * Turns an obstruction's height relative to the direct path into the parameter v, then into extra
 * loss in dB.
 */
package com.obvivia.rangefinder.core

import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Single knife-edge diffraction.
 * v = h * sqrt( 2 * (d1 + d2) / (lambda * d1 * d2) ), loss L = 6.9 + 20*log10(sqrt((v-0.1)^2+1) + v - 0.1) dB.
 */
object KnifeEdgeDiffraction {

    /** Fresnel-Kirchhoff diffraction parameter v. h > 0 means obstacle above the direct path. */
    fun diffractionParameter(obstructionHeight: Double, d1: Double, d2: Double, wavelengthMeters: Double): Double {
        // Degenerate geometry returns -10, which diffractionLossDb treats as clear and maps to
        // zero loss.
        if (d1 <= 0 || d2 <= 0 || wavelengthMeters <= 0) return -10.0
        return obstructionHeight * sqrt(2.0 * (d1 + d2) / (wavelengthMeters * d1 * d2))
    }

    /** Diffraction loss (dB) for parameter v. Returns 0 for v <= -0.78 (well clear of obstruction). */
    fun diffractionLossDb(v: Double): Double {
        if (v <= -0.78) return 0.0
        // max clamps small negative results to zero. At v = 0 the loss is about 6 dB.
        return max(0.0, 6.9 + 20.0 * log10(sqrt((v - 0.1).pow(2) + 1.0) + v - 0.1))
    }
}
