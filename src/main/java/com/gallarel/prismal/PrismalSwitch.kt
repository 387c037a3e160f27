package com.gallarel.prismal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.gallarel.prismal.utils.Haptics

/**
 * Stand-in for the renderer's glass switch: a plain rounded track in the on or off colour and a
 * round thumb at its end. A tap toggles it and reports the new state. The glass thumb settings are
 * only kept.
 */
class PrismalSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var on = false
    private var onColor = Color.rgb(0x34, 0xC7, 0x59)
    private var offColor = Color.argb(0x8C, 0x78, 0x78, 0x78)
    private var thumbIor = 1.3f
    private var thumbBrightness = 1.12f
    private var thumbBlurRadius = 3f
    private var onToggleChanged: ((Boolean) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setWillNotDraw(false)
        isClickable = true
    }

    fun setOn(checked: Boolean, animate: Boolean) { on = checked; invalidate() }
    fun setOnColor(color: Int) { onColor = color; invalidate() }
    fun setOffColor(color: Int) { offColor = color; invalidate() }
    fun setThumbIOR(v: Float) { thumbIor = v }
    fun setThumbBrightness(v: Float) { thumbBrightness = v }
    fun setThumbBlurRadius(v: Float) { thumbBlurRadius = v }
    fun setOnToggleChangedListener(l: (Boolean) -> Unit) { onToggleChanged = l }

    override fun performClick(): Boolean {
        super.performClick()
        setOn(!on, true)
        Haptics.toggle(this, on)
        onToggleChanged?.invoke(on)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = height / 2f
        paint.color = if (on) onColor else offColor
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), r, r, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(if (on) width - r else r, r, r * 0.85f, paint)
    }
}
