/*
 * Turns a bearing into a dB offset on an antenna's gain. Omnidirectional antennas always give 0
 * dB. The horizontal dipole follows the half-wave field pattern relative to its wire axis and is
 * floored at NULL_FLOOR_DB.
 */
package com.obvivia.rangefinder.cb

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sin

/**
 * Horizontal radiation pattern of an antenna, expressed as a gain offset by bearing.
 */
enum class CbAzimuthPattern {
    OMNIDIRECTIONAL,
    HORIZONTAL_DIPOLE;

    /**
     * Gain offset in dB towards [bearing] for an element whose axis lies along
     * [axisBearing], both in degrees. The dipole's nulls are clamped to
     * [NULL_FLOOR_DB].
     */
    fun gainOffsetDb(bearing: Double, axisBearing: Double): Double = when (this) {
        OMNIDIRECTIONAL -> 0.0
        HORIZONTAL_DIPOLE -> {
            val theta = (bearing - axisBearing) * PI / 180
            val sinTheta = abs(sin(theta))
            // Along the wire axis sin θ is near zero and the formula would divide by it, so the
            // floor is returned directly. For example, a bearing equal to axisBearing gives -25
            // dB.
            if (sinTheta <= 1e-6) {
                NULL_FLOOR_DB
            } else {
                // Half-wave dipole field pattern: cos(π/2·cos θ) / sin θ.
                val field = abs(cos(cos(theta) * (PI / 2)) / sinTheta)
                // Broadside (90° off axis) gives field 1, which is 0 dB. At 45° off axis the field
                // is about 0.628, roughly -4.0 dB. Anything below -25 dB is raised to the floor.
                if (field <= 0.0) NULL_FLOOR_DB else max(20 * log10(field), NULL_FLOOR_DB)
            }
        }
    }

    companion object {
        const val NULL_FLOOR_DB = -25.0
    }
}
