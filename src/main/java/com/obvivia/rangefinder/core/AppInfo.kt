/*
 * Holds the app-wide contact email address as a compile-time constant.
 */
package com.obvivia.rangefinder.core

object AppInfo {
    const val CONTACT_EMAIL = "contact@app-support.example"
}
