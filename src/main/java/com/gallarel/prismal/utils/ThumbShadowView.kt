package com.gallarel.prismal.utils

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * A soft drop shadow that rides under the glass thumb.
 *
 * Drawn as one blurred round rect, shifted down by a quarter of [pad]. It is a
 * real view that mirrors the thumb's transform through [follow].
 */
class ThumbShadowView(context: Context, val pad: Float) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(30, 0, 0, 0)                       // ~12% black
        // The blur radius is 0.6 of pad, so a pad of 16 gives a 9.6 px blur.
        maskFilter = BlurMaskFilter(pad * 0.6f, BlurMaskFilter.Blur.NORMAL)
    }

    /** Mirror the thumb's lift transform so the shadow sits under it. */
    fun follow(thumb: View) {
        translationX = thumb.translationX
        translationY = thumb.translationY
        // Scaling is about the shadow's own center, whatever its size.
        pivotX = width / 2f
        pivotY = height / 2f
        scaleX = thumb.scaleX
        scaleY = thumb.scaleY
    }

    public override fun onDraw(c: Canvas) {
        // A corner radius of half the height gives the rect fully rounded ends.
        val ry = height / 2f
        // Small downward offset under a soft blur.
        val off = pad * 0.25f
        // Both edges shift down by a quarter of pad, so a pad of 16 moves the rect 4 px.
        c.drawRoundRect(0f, off, width.toFloat(), height + pad * 0.25f, ry, ry, paint)   // drop
    }
}
