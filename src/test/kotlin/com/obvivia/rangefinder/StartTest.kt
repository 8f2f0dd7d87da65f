/*
 * Launches MainActivity, scrolls to the first tool's coverage button and latitude field, and draws
 * the window's decor view into an ARGB bitmap saved as target/start.png, relative to the working
 * directory. Native graphics mode is what makes Robolectric paint real pixels. It then opens the
 * CB Radio and Line of Sight tabs and scrolls to each named section, so any missing label fails
 * the test.
 */
package com.obvivia.rangefinder

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Job 1, and the README's start run: opens the app and saves a picture of its first screen. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsBothTools() {
        rule.onNodeWithText(rule.activity.getString(R.string.app_name)).assertExists()
        rule.onNodeWithText("Calculate & show coverage").performScrollTo()
        rule.onNodeWithText("Latitude").performScrollTo()
        val root = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // PNG is lossless, so the quality value of 100 has no effect.
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }

        rule.onNodeWithText("CB Radio").performClick()
        for (section in listOf("Setup", "Power type", "CB channel", "Receiver polarization", "Calculate & show coverage")) {
            rule.onNodeWithText(section).performScrollTo()
        }
        rule.onNodeWithText("Line of Sight").performClick()
        rule.onNodeWithText("Band preset").assertExists()
    }
}
