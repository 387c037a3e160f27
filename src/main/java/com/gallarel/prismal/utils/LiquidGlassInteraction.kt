package com.gallarel.prismal.utils

import com.gallarel.prismal.PrismalFrameLayout
import kotlin.math.max

/**
 * Configures the refraction lens under the thumb from the band width, the
 * refraction amount, the press amount, the dome strength and the displacement.
 */
fun PrismalFrameLayout.applyThumbLens(bandPx: Float, amountPx: Float, press: Float, dome: Float, displacement: Float) {
    // The band is held at 1 px or more, because it is a divisor below.
    val band = if (bandPx < 1f) 1f else bandPx
    setLiquidDomeStrength(dome)
    setDisplacementScale(displacement)
    setHeightBlurFactor(band / (1.0f + dome * 0.55f))
    // Displacement is floored at 0.01 so a zero value cannot divide by zero. For example, amount
    // 20, press 0, band 10 and displacement 1 give 20 / 20 = 1.
    setLensRefractionScale(amountPx / ((1.0f + press * 0.45f) * band * 2.0f * max(displacement, 0.01f)))
}
