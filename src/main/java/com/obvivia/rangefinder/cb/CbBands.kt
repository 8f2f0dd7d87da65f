/*
 * Defines three CB coverage bands in rising strength, each with an id, a label, a rank, a dBm
 * value matching its label's lower bound, and a fill colour; all lists them weakest first.
 */
package com.obvivia.rangefinder.cb

import com.obvivia.rangefinder.core.CoverageBand
import com.obvivia.rangefinder.core.Rgba

/** Coverage bands: relative strength above a -109 dBm CB sensitivity floor,
 * split along S-meter ranges. */
object CbBands {
    val marginal = CoverageBand("cb.marginal", "Marginal (S3–S6, -109 to -91 dBm)", 1, -109.0, Rgba(0.95, 0.55, 0.1, 0.35))
    val good = CoverageBand("cb.good", "Good (S6–S9, -91 to -73 dBm)", 2, -91.0, Rgba(0.95, 0.85, 0.1, 0.40))
    val strong = CoverageBand("cb.strong", "Strong (S9 or better, ≥ -73 dBm)", 3, -73.0, Rgba(0.15, 0.75, 0.25, 0.45))
    val all: List<CoverageBand> = listOf(marginal, good, strong)
}
