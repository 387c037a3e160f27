/*
 * Wraps a PrismalSwitch view for Compose in the same way as the slider. One view and one toggle
 * listener are created in the factory. Each update re-applies the colours, thumb settings and
 * checked state, then passes the view to onSwitchReady.
 */
package com.gallarel.prismal.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import com.gallarel.prismal.PrismalSwitch

@Composable
fun GlassSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onColor: Color = Color(0xFF34C759),
    offColor: Color = Color(0x8C787878.toInt()),
    thumbIOR: Float = 1.3f,
    thumbBrightness: Float = 1.12f,
    thumbBlurRadius: Float = 3f,
    onSwitchReady: (PrismalSwitch) -> Unit = {},
) {
    // Both lambdas are read through state holders, so the listener set once in the factory and the
    // update block always call the newest callbacks.
    val onCheckedChangeState = rememberUpdatedState(onCheckedChange)
    val onSwitchReadyState = rememberUpdatedState(onSwitchReady)

    // Unlike the slider, there is no difference check: setOn is called with checked on every
    // update, and onSwitchReady also runs on every update, not only the first.
    AndroidView(
        factory = { ctx ->
            PrismalSwitch(ctx).also { ps: PrismalSwitch ->
                ps.setOnToggleChangedListener { c: Boolean -> onCheckedChangeState.value(c) }
            }
        },
        modifier = modifier,
        update = { ps: PrismalSwitch ->
            ps.setOnColor(onColor.toArgb())
            ps.setOffColor(offColor.toArgb())
            ps.setThumbIOR(thumbIOR)
            ps.setThumbBrightness(thumbBrightness)
            ps.setThumbBlurRadius(thumbBlurRadius)
            ps.setOn(checked, false)
            onSwitchReadyState.value(ps)
        }
    )
}
