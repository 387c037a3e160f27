/*
 * Draws a rounded rectangle in the glass colour under its children and keeps a bitmap capture of
 * the root view drawn beneath it. computeCrop maps the layout's bounds into root coordinates and a
 * downsampled grid. captureRegion draws the root into a bitmap from obtainCaptureBitmap and passes
 * it to submitCapture, which runs the callbacks, stores it as the backdrop and invalidates.
 * BackdropCaptureBatch uses these same three internal methods for its shared draw.
 */
package com.gallarel.prismal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.gallarel.prismal.filters.PrismalFilter

/** Nesting depth of backdrop captures currently drawing the root. */
var captureDepth: Int = 0

/**
 * Stand-in for the glass renderer (shaders on a SurfaceView, PixelCopy backdrops), which is not
 * part of this tree. It keeps the members its callers use, draws its glass colour in its rounded
 * shape and lays out its children like a FrameLayout. The optical settings are only kept.
 */
open class PrismalFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** One backdrop region in root coordinates and its downsampled bitmap grid. */
    class CaptureCrop(
        val x: Int, val y: Int, val width: Int, val height: Int, val scale: Float,
        val gridX: Int, val gridY: Int, val bitmapWidth: Int, val bitmapHeight: Int,
    )

    /** Never attached, so it has no size; the renderer would draw on it. */
    val surfaceView = SurfaceView(context)

    /**
     * Anti-aliasing smooths the rounded corners.
     */
    private val glassPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * This rectangle is reused on every onDraw, so drawing allocates nothing.
     */
    private val shape = RectF()
    private var cornerRadius = 0f
    private var glassColor = 0
    private var shadowColor = 0
    /**
     * Keyed by setting name; a later call to a setter overwrites the earlier value.
     */
    private val settings = HashMap<String, Float>()
    private var backdropPassEnabled = true
    private var backdropHandledByChild = false
    private var surfaceOnTop = false
    /**
     * Runs in submitCapture with a canvas on the fresh capture, before the bitmap is stored; when
     * it is set, BackdropCaptureBatch leaves this layout out of the shared draw.
     */
    private var captureDrawn: ((Canvas, ViewGroup, Bitmap) -> Unit)? = null
    private var backdropCaptured: (() -> Unit)? = null
    /**
     * The latest submitted capture; obtainCaptureBitmap reuses it when the size matches, so a new
     * capture may be drawn into this same bitmap.
     */
    private var backdrop: Bitmap? = null
    /**
     * Fixed at BALANCED, so every non-full crop uses scale 0.45.
     */
    private val downsample = DownsampleMode.BALANCED

    /**
     * True only while the root draws for a capture, whether from captureRegion or from the batch's
     * shared draw.
     */
    internal var capturing = false
    val isCapturing: Boolean get() = capturing
    val onCaptureDrawn: ((Canvas, ViewGroup, Bitmap) -> Unit)? get() = captureDrawn

    /**
     * A ViewGroup with no background skips onDraw by default, so the glass shape needs this call.
     */
    init { setWillNotDraw(false) }

    /**
     * super.onDraw runs first, and children are drawn after onDraw, so the rounded rectangle sits
     * above the background and below the children.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        glassPaint.color = glassColor
        shape.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(shape, cornerRadius, cornerRadius, glassPaint)
    }

    /**
     * Setters that affect drawing invalidate so the next frame shows the change.
     */
    fun setCornerRadius(radius: Float) { cornerRadius = radius; invalidate() }
    fun setGlassColor(color: Int) { glassColor = color; invalidate() }
    /**
     * Only ever sets the flag to true; nothing here clears it.
     */
    fun setSurfaceOnTop() { surfaceOnTop = true }
    fun setBackdropHandledByChild(handled: Boolean) { backdropHandledByChild = handled }
    fun setBackdropPassEnabled(enabled: Boolean) { backdropPassEnabled = enabled }
    fun setOnCaptureDrawn(l: ((Canvas, ViewGroup, Bitmap) -> Unit)?) { captureDrawn = l }
    fun setOnBackdropCapturedListener(l: (() -> Unit)?) { backdropCaptured = l }
    fun setOnClickWithAnimationListener(l: (() -> Unit)?) {
        // A null argument removes the click listener instead of wrapping null.
        setOnClickListener(if (l == null) null else View.OnClickListener { l() })
    }

    fun setBlurRadius(v: Float) { settings["blurRadius"] = v }
    fun setThickness(v: Float) { settings["thickness"] = v }
    fun setChromaticAberration(v: Float) { settings["chromaticAberration"] = v }
    fun setNormalStrength(v: Float) { settings["normalStrength"] = v }
    fun setFresnelReflectStrength(v: Float) { settings["fresnelReflectStrength"] = v }
    fun setRimStrength(v: Float) { settings["rimStrength"] = v }
    fun setCausticIntensity(v: Float) { settings["causticIntensity"] = v }
    fun setMinSmoothing(v: Float) { settings["minSmoothing"] = v }
    fun setHighlightWidth(v: Float) { settings["highlightWidth"] = v }
    fun setRefractionInset(v: Float) { settings["refractionInset"] = v }
    fun setTransmittance(v: Float) { settings["transmittance"] = v }
    fun setParallaxScale(v: Float) { settings["parallaxScale"] = v }
    fun setIOR(v: Float) { settings["ior"] = v }
    fun setBrightness(v: Float) { settings["brightness"] = v }
    fun setLiquidDomeStrength(v: Float) { settings["liquidDomeStrength"] = v }
    fun setDisplacementScale(v: Float) { settings["displacementScale"] = v }
    fun setHeightBlurFactor(v: Float) { settings["heightBlurFactor"] = v }
    fun setLensRefractionScale(v: Float) { settings["lensRefractionScale"] = v }
    fun setSpecular(strength: Float, shininess: Float) {
        settings["specularStrength"] = strength; settings["specularShininess"] = shininess
    }
    fun setLightDirection(x: Float, y: Float) { settings["lightX"] = x; settings["lightY"] = y }
    fun setDispersion(r: Float, b: Float) { settings["dispersionR"] = r; settings["dispersionB"] = b }
    fun setShadowProperties(color: Int, softness: Float) {
        shadowColor = color; settings["shadowSoftness"] = softness
    }
    fun setPressInteraction(press: Float, animate: Boolean, contentScale: Float, highlight: Float) {
        settings["press"] = press; settings["contentScale"] = contentScale; settings["highlight"] = highlight
    }

    /**
     * All three update methods only request a redraw.
     */
    fun updateBackground() = invalidate()
    fun updateBackdropScale() = invalidate()
    fun updateBackgroundIfMoved() = invalidate()

    /** This layout's bounds in [root], and the downsampled grid a capture of them uses. */
    internal fun computeCrop(root: ViewGroup, full: Boolean): CaptureCrop? {
        // Returns null for a layout that has not been measured, so callers skip it.
        if (width <= 0 || height <= 0) return null
        val loc = IntArray(2); val rootLoc = IntArray(2)
        getLocationInWindow(loc); root.getLocationInWindow(rootLoc)
        // Window locations are subtracted to get the offset relative to root.
        val x = loc[0] - rootLoc[0]; val y = loc[1] - rootLoc[1]
        val scale = if (full) 1f else downsample.scale
        // Values are truncated: x=101 at 0.45 gives 45.45, so gridX is 45; width 200 gives
        // bitmapWidth 90, and maxOf(1, …) keeps tiny views from asking createBitmap for a zero
        // size.
        val gridX = (x * scale).toInt(); val gridY = (y * scale).toInt()
        return CaptureCrop(x, y, width, height, scale, gridX, gridY,
            maxOf(1, (width * scale).toInt()), maxOf(1, (height * scale).toInt()))
    }

    /** Draws [root] under this layout into its own bitmap. */
    internal fun captureRegion(root: ViewGroup, full: Boolean) {
        // Returns without capturing when the layout has no size.
        val crop = computeCrop(root, full) ?: return
        val bitmap = obtainCaptureBitmap(crop.bitmapWidth, crop.bitmapHeight)
        val canvas = Canvas(bitmap)
        // The translate is in grid pixels and comes before the scale, so root x=101 lands at 0.45
        // in the bitmap.
        canvas.translate(-crop.gridX.toFloat(), -crop.gridY.toFloat())
        canvas.scale(crop.scale, crop.scale)
        // Both flags are restored in the finally; an exception from draw still reaches the caller,
        // which the batch catches and prints.
        capturing = true
        captureDepth++
        try { root.draw(canvas) } finally { captureDepth--; capturing = false }
        submitCapture(bitmap, crop)
    }

    /**
     * Returns the current backdrop when it matches the size and is not recycled, and otherwise
     * allocates a new ARGB_8888 bitmap.
     */
    internal fun obtainCaptureBitmap(w: Int, h: Int): Bitmap =
        backdrop?.takeIf { it.width == w && it.height == h && !it.isRecycled }
            ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

    /** Keeps the capture, lets [onCaptureDrawn] draw into it and reports it. */
    internal fun submitCapture(bitmap: Bitmap, crop: CaptureCrop) {
        (rootView as? ViewGroup)?.let { root -> captureDrawn?.invoke(Canvas(bitmap), root, bitmap) }
        backdrop = bitmap
        // The listener runs after backdrop already holds the new bitmap.
        backdropCaptured?.invoke()
        invalidate()
    }

    companion object {
        @JvmStatic
        fun applyFilter(layout: PrismalFrameLayout, filter: PrismalFilter): Any { filter.applyTo(layout); return Unit }

        @JvmStatic
        fun notifyClick(listener: View.OnClickListener, layout: PrismalFrameLayout): Any { listener.onClick(layout); return Unit }
    }
}
