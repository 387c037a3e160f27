package com.gallarel.prismal

/**
 * Downsampling modes and their scale factors.
 */
enum class DownsampleMode(internal val scale: Float) {
    /**
     * The scale multiplies each capture dimension: BALANCED turns 1000 px into 450.
     */
    OFF(1.0f),
    SUBTLE(0.75f),
    BALANCED(0.45f),
    AGGRESSIVE(0.20f)
}
