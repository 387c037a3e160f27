package com.gallarel.prismal

/**
 * Stand-in for the renderer's base liquid-glass preset: the library's default glass settings
 * (the same defaults as GlassBox), applied before a caller's own settings.
 */
object PrismalLiquidGlass {
    fun applyBase(layout: PrismalFrameLayout) {
        layout.setIOR(1.42222f)
        layout.setNormalStrength(3.6515f)
        layout.setDisplacementScale(1.0f)
        layout.setBrightness(1.21f)
        layout.setRimStrength(0.18f)
    }
}
