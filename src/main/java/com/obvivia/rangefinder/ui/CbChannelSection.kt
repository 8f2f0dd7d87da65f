/*
 * Shows a dropdown of every CB channel number and writes the picked number straight back to
 * vm.channelNumber.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.runtime.Composable
import com.obvivia.rangefinder.cb.CbChannels

/** CB channel picker. */
internal class CbChannelSection(private val vm: CbViewModel) {
    @Composable
    fun Content() {
        // Numbers with no CbChannels entry fall back to the label "Channel N".
        Dropdown(
            "CB channel",
            CbChannels.all.map { it.number },
            vm.channelNumber,
            { CbChannels.channel(it)?.displayName ?: "Channel $it" },
            { vm.channelNumber = it },
        )
    }
}
