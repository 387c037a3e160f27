package glassview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/**
 * Stand-in for the blurred glass view renderer, which is not part of this tree. Subclasses give
 * corner radius, elevation and tint; it draws the tint (at [tintAlpha]) in its rounded shape,
 * casts a shadow of that shape and lays out its children like a FrameLayout. Blur and refraction
 * settings are only kept.
 */
abstract class GlassView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var expandOnPress = true
    var clickAnimationPressScale = 1f
    var displacementScale = 1f
    var edgeRefractionFalloff = 1f
    var refractionInset = 0f
    var fresnelReflectStrength = 1f

    private var glassTint: Int? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    abstract fun cornerRadiusDp(): Float
    abstract fun blurRadiusDp(): Float
    abstract fun elevationDp(): Float
    abstract fun tintAlpha(): Float
    abstract fun tintColor(context: Context): Int
    open fun configureRefraction() {}

    init {
        setWillNotDraw(false)
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, DisplayUnits.dpToPx(context, cornerRadiusDp()))
            }
        }
    }

    /** Replaces the subclass tint colour. */
    fun setGlassTint(color: Int) {
        glassTint = color
        invalidate()
    }

    /** Re-reads the shape, elevation and refraction settings from the subclass. */
    fun refreshShape() {
        configureRefraction()
        elevation = DisplayUnits.dpToPx(context, elevationDp())
        invalidateOutline()
        invalidate()
    }

    fun updateBackground() = invalidate()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshShape()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshShape()
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        val scale = if (pressed) clickAnimationPressScale else 1f
        scaleX = scale
        scaleY = scale
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val color = glassTint ?: tintColor(context)
        paint.color = Color.argb((Color.alpha(color) * tintAlpha()).toInt(), Color.red(color), Color.green(color), Color.blue(color))
        val r = DisplayUnits.dpToPx(context, cornerRadiusDp())
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), r, r, paint)
    }
}
