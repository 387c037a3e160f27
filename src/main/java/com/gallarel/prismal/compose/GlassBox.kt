/*
 * Wraps a PrismalFrameLayout as a Compose element. The factory builds the layout once, with a
 * nested ComposeView that shows the caller's content. The update step then pushes every glass
 * setting onto that layout. Dp values are turned into pixels with the current density before they
 * are set. Content and the configure callback are read through updated state, so new lambdas take
 * effect without rebuilding the view.
 */
package com.gallarel.prismal.compose

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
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
import com.gallarel.prismal.PrismalFrameLayout

@Composable
fun GlassBox(
    modifier: Modifier = Modifier,
    ior: Float = 1.42222f,
    blurRadius: Float = 2.0f,
    cornerRadius: Dp = 28.dp,
    thickness: Dp = 18.dp,
    normalStrength: Float = 3.6515f,
    displacementScale: Float = 1.0f,
    brightness: Float = 1.21f,
    chromaticAberration: Float = 26.0f,
    rimStrength: Float = 0.18f,
    glassColor: Color = Color.Transparent,
    onClickWithAnimationListener: (() -> Unit)? = null,
    configure: (PrismalFrameLayout) -> Unit = {},
    content: @Composable () -> Unit = {},
) {
    val density = LocalDensity.current
    // Held as state so that the ComposeView, created only once, and the update step always call
    // the newest lambdas.
    val contentState = rememberUpdatedState(content)
    val configureState = rememberUpdatedState(configure)

    // The factory is keyed only on the state object, which stays the same across recompositions,
    // so it stays stable. The update lambda is rebuilt whenever any listed setting changes.
    AndroidView(
        factory = remember(contentState) { { context -> createGlassLayout(contentState, context) } },
        update = remember(
            density,
            configureState,
            ior,
            blurRadius,
            cornerRadius,
            thickness,
            normalStrength,
            displacementScale,
            brightness,
            chromaticAberration,
            rimStrength,
            glassColor,
            onClickWithAnimationListener,
        ) {
            { glass: PrismalFrameLayout ->
                glass.setIOR(ior)
                glass.setBlurRadius(blurRadius)
                // For example, 28.dp at a density of 2.0 gives 56 px.
                glass.setCornerRadius(with(density) { cornerRadius.toPx() })
                glass.setThickness(with(density) { thickness.toPx() })
                glass.setNormalStrength(normalStrength)
                glass.setDisplacementScale(displacementScale)
                glass.setBrightness(brightness)
                glass.setChromaticAberration(chromaticAberration)
                glass.setRimStrength(rimStrength)
                glass.setGlassColor(glassColor.toArgb())
                glass.setOnClickWithAnimationListener(onClickWithAnimationListener)
                // Runs after every setter, so changes made here override the values set above.
                configureState.value(glass)
            }
        },
        modifier = modifier,
    )
}

// Hosts the Compose content in a full-size ComposeView inside the glass layout.
private fun createGlassLayout(contentState: State<@Composable () -> Unit>, context: Context): PrismalFrameLayout =
    PrismalFrameLayout(context).also { glass ->
        ComposeView(context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // Reads the state on each composition, so new content appears without recreating the
            // layout.
            setContent { contentState.value() }
            glass.addView(
                this,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            )
        }
    }
