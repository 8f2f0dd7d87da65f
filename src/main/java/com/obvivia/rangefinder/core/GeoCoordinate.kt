/*
 * A point on the Earth in decimal degrees, latitude first.
 */
package com.obvivia.rangefinder.core

data class GeoCoordinate(val latitude: Double, val longitude: Double)
