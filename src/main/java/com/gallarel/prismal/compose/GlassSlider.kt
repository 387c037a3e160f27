/*
 * Wraps a PrismalSlider view for Compose. The view is built once in the factory with a listener
 * that forwards drags to the caller. Every recomposition then pushes max, accent colour, thumb
 * settings and the value back onto it, and hands the view to onSliderReady.
 */
package com.gallarel.prismal.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import com.gallarel.prismal.PrismalSlider

@Composable
fun GlassSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    max: Float = 100f,
    accentColor: Color = Color(0xFF0088FF),
    thumbIOR: Float = 1.3f,
    thumbBrightness: Float = 1.12f,
    thumbBlurRadius: Float = 3f,
    onSliderReady: (PrismalSlider) -> Unit = {},
) {
    // The listener is attached only once, in the factory, so it reads the callback through this
    // state holder; a new onValueChange passed on recomposition is used without rebuilding the
    // view.
    val onValueChangeState = rememberUpdatedState(onValueChange)
    val onSliderReadyState = rememberUpdatedState(onSliderReady)

    AndroidView(
        factory = { ctx ->
            PrismalSlider(ctx).also { slider: PrismalSlider ->
                slider.setOnValueChangedListener { v: Float -> onValueChangeState.value(v) }
            }
        },
        modifier = modifier,
        update = { slider: PrismalSlider ->
            slider.setMaxValue(max)
            slider.setAccentColor(accentColor.toArgb())
            slider.setThumbIOR(thumbIOR)
            slider.setThumbBrightness(thumbBrightness)
            slider.setThumbBlurRadius(thumbBlurRadius)
            // Only push the value when it differs noticeably, to avoid fighting user drags
            if (kotlin.math.abs(slider.getValue() - value) > 0.001f) {
                // With the 0.001 threshold, a slider at 40.0 given value 40.0005 is left alone,
                // while a value of 40.5 is pushed.
                slider.setValue(value)
            }
            onSliderReadyState.value(slider)
        }
    )
}
