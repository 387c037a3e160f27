/*
 * Glass card for node entries, set through GlassView's hooks with 16dp corners, a 16dp blur, 4dp
 * elevation and the card tint at 60% alpha.
 */
package com.norritro.vpn.glass

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.norritro.vpn.ColorResources
import glassview.GlassView

class TigerGlassNodeCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : GlassView(context, attrs) {

    override fun cornerRadiusDp(): Float = 16f
    override fun blurRadiusDp(): Float = 16f
    override fun elevationDp(): Float = 4f
    override fun tintAlpha(): Float = 0.6f

    override fun tintColor(context: Context): Int = ContextCompat.getColor(
        context, ColorResources.tiger_glass_card
    )
}
