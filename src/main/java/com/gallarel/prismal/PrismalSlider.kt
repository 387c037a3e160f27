/*
 * onTouchEvent hands each event to the companion handleTouch, which turns the touch x into a
 * value, stores it through setValue and then calls the listener. setValue clamps to 0..maxValue
 * and redraws, and onDraw maps the value back to a thumb position on the same inset track. Values
 * set from code never reach the listener.
 */
package com.gallarel.prismal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Stand-in for the renderer's glass slider: a plain track, an accent fill and a round thumb. It
 * holds a value from 0 to the maximum, sets it from touch and reports every change made by touch.
 * The glass thumb settings are only kept.
 */
class PrismalSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var value = 0f
    private var maxValue = 100f
    private var accentColor = Color.rgb(0, 0x88, 0xFF)
    private var thumbIor = 1.3f
    private var thumbBrightness = 1.12f
    private var thumbBlurRadius = 3f
    private var onValueChanged: ((Float) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)

    init { setWillNotDraw(false); isClickable = true }

    fun getValue(): Float = value
    fun setValue(v: Float) { value = v.coerceIn(0f, maxValue); invalidate() }
    /**
     * Re-clamps the current value to the new range: a value of 80 with a new max of 50 becomes 50.
     */
    fun setMaxValue(max: Float) { maxValue = max; setValue(value) }
    fun setAccentColor(color: Int) { accentColor = color; invalidate() }
    fun setThumbIOR(v: Float) { thumbIor = v }
    fun setThumbBrightness(v: Float) { thumbBrightness = v }
    fun setThumbBlurRadius(v: Float) { thumbBlurRadius = v }
    fun setOnValueChangedListener(l: (Float) -> Unit) { onValueChanged = l }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = height / 2f
        val left = r; val right = width - r; val cy = height / 2f
        // The track is inset by half the height so the thumb fits at both ends: width 200 and
        // height 40 give a track from 20 to 180, and value 25 of 100 puts the thumb at 60.
        val x = if (maxValue > 0f) left + (right - left) * value / maxValue else left
        paint.color = Color.argb(0x33, 0x78, 0x78, 0x78)
        canvas.drawRoundRect(left, cy - trackH / 2f, right, cy + trackH / 2f, trackH / 2f, trackH / 2f, paint)
        paint.color = accentColor
        canvas.drawRoundRect(left, cy - trackH / 2f, x, cy + trackH / 2f, trackH / 2f, trackH / 2f, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(x, cy, r * 0.8f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = handleTouch(this, this, event)

    companion object {
        /** Moves the value to the touch position along the track and reports a change. */
        @JvmStatic
        fun handleTouch(slider: PrismalSlider, view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                    // During a press or drag the parent may not intercept, so a scrolling
                    // container cannot take over the gesture; UP and CANCEL release it again.
                    slider.parent?.requestDisallowInterceptTouchEvent(event.actionMasked != MotionEvent.ACTION_UP)
                    val r = slider.height / 2f
                    val span = slider.width - 2 * r
                    // A view no wider than its height has no track, so nothing is set.
                    if (span <= 0f) return true
                    // The inverse of the onDraw mapping: at width 200 and height 40, x 60 gives 40
                    // / 160 * 100 = 25, and touches past either end clamp. The listener fires only
                    // when the value actually changes.
                    val next = ((event.x - r) / span * slider.maxValue).coerceIn(0f, slider.maxValue)
                    if (next != slider.value) {
                        slider.setValue(next)
                        slider.onValueChanged?.invoke(next)
                    }
                }
                MotionEvent.ACTION_CANCEL -> slider.parent?.requestDisallowInterceptTouchEvent(false)
            }
            return true
        }
    }
}
