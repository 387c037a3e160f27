/*
 * Wraps a view-based glass button for use in Compose. AndroidView builds it once through
 * createGlassButton, which puts a ComposeView holding the caller's content inside the button and
 * wires the click listener. On each recomposition the update block pushes the glass parameters
 * onto the view and then runs configure.
 */
package com.gallarel.prismal.compose

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.gallarel.prismal.PrismalButton

@Composable
fun GlassButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    ior: Float = 1.85f,
    blurRadius: Float = 3.0f,
    cornerRadius: Dp = 32.dp,
    normalStrength: Float = 12.0f,
    displacementScale: Float = 10.0f,
    brightness: Float = 1.6f,
    chromaticAberration: Float = 8f,
    glassColor: Color = Color.Transparent,
    configure: PrismalButton.() -> Unit = {},
    content: @Composable () -> Unit = {}
) {
    val density = LocalDensity.current
    // The view is created once, so callbacks are read through state to always use the latest ones.
    val onClickState = rememberUpdatedState(onClick)
    val contentState = rememberUpdatedState(content)
    val configureState = rememberUpdatedState(configure)
    // The update block runs after creation and again when read values change; configure runs last,
    // so its settings override the parameters above.
    AndroidView(
        factory = { context ->
            createGlassButton(
                content = contentState,
                context = context,
                onClick = onClickState
            )
        },
        modifier = modifier,
        update = { view ->
            view.setIOR(ior)
            view.setBlurRadius(blurRadius)
            view.setCornerRadius(with(density) { cornerRadius.toPx() })
            view.setNormalStrength(normalStrength)
            view.setDisplacementScale(displacementScale)
            view.setBrightness(brightness)
            view.setChromaticAberration(chromaticAberration)
            view.setGlassColor(glassColor.toArgb())
            configureState.value.invoke(view)
        }
    )
}

private fun createGlassButton(
    content: State<@Composable () -> Unit>,
    context: Context,
    onClick: State<() -> Unit>
): PrismalButton {
    val button = PrismalButton(context)
    // The ComposeView itself is neither clickable nor focusable, so it does not claim the taps or
    // focus that the button's own listener handles.
    val contentView = ComposeView(context).apply {
        isClickable = false
        isFocusable = false
        // The composition is disposed when the view tree's lifecycle is destroyed, not merely when
        // the view detaches.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            // Reading the State inside composition subscribes to it, so a new content lambda
            // recomposes here without recreating the view.
            content.value()
        }
    }
    button.addView(contentView, FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
    ))
    button.setOnClickListener {
        // The value is read at click time, so the latest onClick runs.
        onClick.value()
    }
    return button
}
