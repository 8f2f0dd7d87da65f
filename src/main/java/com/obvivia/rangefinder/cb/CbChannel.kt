/*
 * Holds one CB channel; its label reads e.g. "Channel 19 — 27.185 MHz" in any locale.
 */
package com.obvivia.rangefinder.cb

import java.util.Locale

data class CbChannel(val number: Int, val frequencyMHz: Double) {
    val displayName: String get() = "Channel %d — %.3f MHz".format(Locale.US, number, frequencyMHz)
}
