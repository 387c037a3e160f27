/*
 * Round glass power button whose tint follows the connection state. setConnectState stores the
 * state, then refreshShape and updateBackground redraw the view so that tintColor and
 * cornerRadiusDp are read again. When pressed, it shrinks to 94% instead of expanding.
 */
package com.norritro.vpn.glass

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.norritro.vpn.ColorResources
import glassview.ConnectState
import glassview.DisplayUnits
import glassview.GlassView

class TigerGlassPowerButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : GlassView(context, attrs) {

    private var connectState = ConnectState.DISCONNECTED

    init {
        // 关闭默认展开按压，按压时仅缩放
        expandOnPress = false
        clickAnimationPressScale = 0.94f
    }

    // 有宽度时取半宽（dp）使按钮呈圆形
    override fun cornerRadiusDp(): Float {
        // Half the pixel width in dp makes a circle, e.g. 308px at density 2 gives 77dp. Before
        // layout the width is 0, so 77dp is used.
        return if (width > 0) width / 2f / resources.displayMetrics.density else 77f
    }

    override fun blurRadiusDp(): Float = 22f
    override fun elevationDp(): Float = 8f
    override fun tintAlpha(): Float = 0.4f

    override fun configureRefraction() {
        displacementScale = 0.45f
        edgeRefractionFalloff = 2.0f
        refractionInset = DisplayUnits.dpToPx(context, 24f)
        fresnelReflectStrength = 1.2f
    }

    override fun tintColor(context: Context): Int {
        val colorRes = when (connectState) {
            ConnectState.DISCONNECTED -> ColorResources.tiger_glass_power_dis
            ConnectState.CONNECTING -> ColorResources.tiger_glass_power_ing
            ConnectState.CONNECTED -> ColorResources.tiger_glass_power_ed
        }
        return ContextCompat.getColor(context, colorRes)
    }

    fun setConnectState(state: ConnectState) {
        // A repeated state is skipped only after layout, so a call made before layout still
        // redraws.
        if (state == connectState && width > 0) return
        connectState = state
        refreshShape()
        updateBackground()
    }
}
