package com.obvivia.rangefinder.core

/** RGBA color components. */
data class Rgba(val r: Double, val g: Double, val b: Double, val a: Double)
