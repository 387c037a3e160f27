/*
 * Glass panel for announcements, set through GlassView's hooks with fixed values: 16dp corners, an
 * 8dp blur, 3dp elevation and the announcement tint at 60% alpha.
 */
package com.norritro.vpn.glass

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.norritro.vpn.ColorResources
import glassview.GlassView

class TigerGlassAnnouncement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : GlassView(context, attrs) {

    override fun cornerRadiusDp(): Float = 16f
    override fun blurRadiusDp(): Float = 8f
    override fun elevationDp(): Float = 3f
    override fun tintAlpha(): Float = 0.6f

    override fun tintColor(context: Context): Int = ContextCompat.getColor(
        context, ColorResources.tiger_glass_announcement
    )
}
