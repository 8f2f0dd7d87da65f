/*
 * Reports elevation data problems as an IOException with optional cause.
 */
package com.obvivia.rangefinder.core

import java.io.IOException

class ElevationException(message: String, cause: Throwable? = null) : IOException(message, cause)
