/*
 * Builds the channel table once from a frequency list, numbering entries by position, and offers
 * lookup by number plus a default.
 */
package com.obvivia.rangefinder.cb

/** The 40-channel CB table; channel numbers start at 1 in list order. */
object CbChannels {
    /**
     * Numbers come from index + 1, so reordering this list renumbers every channel.
     */
    val all: List<CbChannel> = listOf(
        26.965, 26.975, 26.985, 27.005, 27.015,
        27.025, 27.035, 27.055, 27.065, 27.075,
        27.085, 27.105, 27.115, 27.125, 27.135,
        27.155, 27.165, 27.175, 27.185, 27.205,
        27.215, 27.225, 27.255, 27.235, 27.245,
        27.265, 27.275, 27.285, 27.295, 27.305,
        27.315, 27.325, 27.335, 27.345, 27.355,
        27.365, 27.375, 27.385, 27.395, 27.405,
    ).mapIndexed { index, freq -> CbChannel(index + 1, freq) }

    /**
     * Linear search; returns null outside 1–40, e.g. 0 or 41.
     */
    fun channel(number: Int): CbChannel? = all.firstOrNull { it.number == number }

    // Channel 19
    val defaultChannel: CbChannel =
        all[18]
}
