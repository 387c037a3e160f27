/*
 * Builds a floating, capsule-shaped tab bar: a glass bar holding a translucent tint, a resting
 * pill under the selected tab and a row of icon-and-label columns, plus a separate glass droplet
 * that rises over the row while the user presses or drags. Five springs drive it: valueSpring
 * holds the fractional tab position, pressSpring the press amount from 0 to 1, and the scale and
 * offset springs the droplet's squash and the bar's sideways lean. Each spring update runs
 * applyState, which turns those values into translations and scales. onInterceptTouchEvent claims
 * every touch for onTouchEvent, where a tap animates to a tab and a drag that starts on the
 * droplet moves it continuously. While the droplet is up, drawTabsIntoDroplet fills its backdrop
 * from a PixelCopy snapshot of the bar plus a tinted redraw of the tabs, and drawChild keeps each
 * glass layer out of the other's capture.
 */
package com.gallarel.prismal

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.withSave
import com.gallarel.prismal.utils.Haptics
import com.gallarel.prismal.utils.SpringAnimator
import com.gallarel.prismal.utils.ThumbShadowView
import com.gallarel.prismal.utils.applyThumbLens
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sign

@SuppressLint("ClickableViewAccessibility")
class PrismalTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Keeps a tab's column together with its icon and label, so recoloring, styling and scaling
     * can reach them directly.
     */
    class Tab(val view: LinearLayout, val icon: ImageView, val label: TextView)

    /**
     * Converts dp and sp to pixels with the current display metrics; every size in the bar goes
     * through these two.
     */
    private fun dp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics)
    private fun sp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, resources.displayMetrics)

    /**
     * The bar is 64dp tall and the pill 56dp, so a vertically centered pill leaves 4dp above and
     * below; pad is also the row's inset at each end.
     */
    private val barH = dp(64f)
    private val pillH = dp(56f)
    private val pad = dp(4f)
    /**
     * Night mode picks the defaults below: light content on a dark container, or dark content on a
     * light one.
     */
    private val night = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    private var tintColor = Color.rgb(0, if (night) 0x91 else 0x88, 0xFF)
    private var itemColor = if (night) Color.WHITE else Color.BLACK
    /**
     * These defaults are overridden by XML attributes in init and by the setters; alphas of 102
     * and 0x1A make the container about 40% opaque and the rest pill about 10%.
     */
    private var containerColor = if (night) Color.argb(102, 18, 18, 18) else Color.argb(102, 250, 250, 250)
    private var restPillColor = if (night) Color.argb(0x1A, 255, 255, 255) else Color.argb(0x1A, 0, 0, 0)
    private var onTabSelected: ((Int) -> Unit)? = null
    private val tabs = ArrayList<Tab>()

    /**
     * With no custom typeface and a bold style, the default typeface stays at normal weight and
     * the paint fakes bold instead of switching to a bold font. Otherwise the typeface and style
     * go on directly, and fake bold is cleared so it does not remain from an earlier call.
     */
    private fun applyLabelStyle(label: TextView) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelSizeSp)
        if (labelTypeface == null && labelStyle == Typeface.BOLD) {
            label.setTypeface(null, Typeface.NORMAL)
            label.paint.isFakeBoldText = true
        } else {
            label.paint.isFakeBoldText = false
            label.setTypeface(labelTypeface, labelStyle)
        }
    }

    val bar = PrismalFrameLayout(context)
    /**
     * Paints the container color as a capsule whose corner radius is half the height; the color is
     * read at every draw, so setContainerColor only has to invalidate.
     */
    private val tint = object : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        override fun onDraw(c: Canvas) {
            paint.color = containerColor
            c.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), height / 2f, height / 2f, paint)
        }
    }
    /**
     * Paints the same capsule in the rest-pill color; applyState moves it under the current
     * position and fades it out as the press grows.
     */
    private val restPill = object : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        override fun onDraw(c: Canvas) {
            paint.color = restPillColor
            c.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), height / 2f, height / 2f, paint)
        }
    }
    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; setPadding(pad.toInt(), 0, pad.toInt(), 0) }
    /**
     * Second glass layer drawn above the bar; onMeasure sizes it to one tab's width and applyPress
     * parks it off-screen while no press is active.
     */
    private val droplet = PrismalFrameLayout(context)
    private val dropletShadow = ThumbShadowView(context, dp(6f))

    /**
     * Lens settings fed to the droplet; band and amount are stored in dp and converted on use,
     * thickness in pixels, and each setter clamps its value to a range.
     */
    private var labelStyle = Typeface.BOLD
    private var labelSizeSp = 10f
    private var lensBandDp = 16f
    private var lensAmountDp = 4f
    private var lensDome = 0.35f
    private var lensDisplacement = 0.6f
    private var lensChromatic = 20f
    private var lensThicknessPx = dp(1.5f)
    private var lensIor = 1.4f
    private var lensRim = 3f
    private var lensMinify = 1.11f

    /**
     * valueSpring works in tab units, so a value of 1.5 means halfway between tabs 1 and 2.
     */
    private val valueSpring = SpringAnimator(1f, 1000f)
    private val pressSpring = SpringAnimator(1f, 1000f)
    private val scaleXSpring = SpringAnimator(0.6f, 250f)
    private val scaleYSpring = SpringAnimator(0.7f, 250f)
    private val offsetSpring = SpringAnimator(0.5f, 300f, 0.5f)
    /**
     * A movement of no more than this many pixels counts as a tap, not a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * pressed runs from press() to release(); releasePending defers release until valueSpring
     * nears its target; onDroplet marks a gesture that began on the droplet.
     */
    private var pressed = false; private var releasePending = false; private var onDroplet = false
    /**
     * dragValue is the fractional tab position reached by the drag, built from per-move deltas
     * rather than from the finger's absolute x.
     */
    private var downX = 0f; private var lastX = 0f; private var dragging = false; private var dragValue = 0f
    private var dropletParked = true

    /**
     * Scratch arrays for window positions in drawTabsIntoDroplet, reused on every capture.
     */
    private val loc = IntArray(2); private val srcLoc = IntArray(2); private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * barSnapshot is the latest successful copy of the bar's surface; spareSnapshot keeps the
     * buffer it replaced so the next copy can reuse it.
     */
    private var barSnapshot: Bitmap? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set while a PixelCopy request is pending, so a second request is not started on top of it.
     */
    private var snapshotInFlight = false
    private var spareSnapshot: Bitmap? = null

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val layerPaint = Paint()
    /**
     * DST_IN keeps only the pixels already drawn that fall under this shape, and the blur makes
     * that shape fade over 2.5dp, so the droplet's content gets soft edges.
     */
    private val featherPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        maskFilter = BlurMaskFilter(dp(2.5f), BlurMaskFilter.Blur.NORMAL)
    }
    /**
     * Scratch geometry for drawTabsIntoDroplet, reused so the draw path allocates no rects or
     * paths.
     */
    private val rect = RectF()

    private val clip = Path()
    private val clipRect = RectF()
    private val snapSrc = Rect()
    private val snapRect = RectF()
    private var labelTypeface: Typeface? = null
    /**
     * selectedIndex is the committed tab; highlightIndex is the tab marked during a drag and can
     * run ahead of the selection until the finger lifts.
     */
    private var selectedIndex = 0; private var highlightIndex = 0

    init {
        // Children may draw outside the bounds so the widened bar and the enlarged droplet are not
        // cut off.
        setClipChildren(false); setClipToPadding(false); minimumHeight = barH.toInt()
        bar.setCornerRadius(barH / 2f)
        // Layer order inside the bar is tint, then rest pill, then tab row; the pill starts at
        // width 0 and gets one tab's width in onMeasure.
        bar.addView(tint, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        bar.addView(restPill, FrameLayout.LayoutParams(0, pillH.toInt(), Gravity.CENTER_VERTICAL))
        bar.addView(row, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, pillH.toInt(), Gravity.CENTER_VERTICAL))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, barH.toInt(), Gravity.CENTER_VERTICAL))
        // The shadow starts invisible; applyState sets its alpha to the press amount.
        dropletShadow.alpha = 0f
        addView(dropletShadow, LayoutParams(0, pillH.toInt(), Gravity.CENTER_VERTICAL))
        droplet.setSurfaceOnTop()
        droplet.setBackdropHandledByChild(true)
        // When the droplet captures its backdrop, drawTabsIntoDroplet paints the bar's contents
        // into that capture.
        droplet.setOnCaptureDrawn(::drawTabsIntoDroplet)
        droplet.translationY = PARKED_Y
        addView(droplet, LayoutParams(0, pillH.toInt(), Gravity.CENTER_VERTICAL))
        // Each spring update reruns applyState, so the views always follow the latest spring
        // values.
        valueSpring.onUpdate = { v ->
            // Release the press once the selection has nearly settled.
            if (releasePending && abs(v - valueSpring.target) < maxValue().let { if (it < 1f) 1f else it } * 0.025f) {
                releasePending = false
                release()
            }
            applyState()
        }
        // The press spring reapplies the lens first, which may park or unpark the droplet before
        // applyState positions it.
        pressSpring.onUpdate = { applyPress(it); applyState() }
        scaleXSpring.onUpdate = { applyState() }
        scaleYSpring.onUpdate = { applyState() }
        offsetSpring.onUpdate = { applyState() }
        // Starts at rest with no press and unit scale; valueSpring is snapped later, once the
        // selected index is known.
        pressSpring.snapTo(0f)
        scaleXSpring.snapTo(1f)
        scaleYSpring.snapTo(1f)

        // Each getter falls back to the current field, so an attribute that is not set keeps the
        // night-aware default.
        context.obtainStyledAttributes(attrs, R.styleable.PrismalTabBar).apply {
            tintColor = getColor(R.styleable.PrismalTabBar_ptb_tintColor, tintColor)
            itemColor = getColor(R.styleable.PrismalTabBar_ptb_itemColor, itemColor)
            containerColor = getColor(R.styleable.PrismalTabBar_ptb_containerColor, containerColor)
            restPillColor = getColor(R.styleable.PrismalTabBar_ptb_pillColor, restPillColor)
            // Dimension attributes come back in pixels and are divided back into dp to match the
            // setters; the fallback goes through dp() first, so an unset attribute returns the
            // same dp value.
            val density = this@PrismalTabBar.resources.displayMetrics.density
            lensBandDp = getDimension(R.styleable.PrismalTabBar_ptb_lensBand, dp(lensBandDp)) / density
            lensAmountDp = getDimension(R.styleable.PrismalTabBar_ptb_lensAmount, dp(lensAmountDp)) / density
            lensDome = getFloat(R.styleable.PrismalTabBar_ptb_lensDome, lensDome)
            lensDisplacement = getFloat(R.styleable.PrismalTabBar_ptb_lensDisplacement, lensDisplacement)
            lensChromatic = getFloat(R.styleable.PrismalTabBar_ptb_lensChromaticAberration, lensChromatic)
            lensThicknessPx = getDimension(R.styleable.PrismalTabBar_ptb_lensThickness, lensThicknessPx)
            lensIor = getFloat(R.styleable.PrismalTabBar_ptb_lensIor, lensIor)
            lensRim = getFloat(R.styleable.PrismalTabBar_ptb_lensRim, lensRim)
            lensMinify = getFloat(R.styleable.PrismalTabBar_ptb_lensMinify, lensMinify)
            labelStyle = getInt(R.styleable.PrismalTabBar_ptb_textStyle, labelStyle)
            // Text size is read in pixels and divided by the scaled density to store it in sp.
            labelSizeSp = getDimension(R.styleable.PrismalTabBar_ptb_textSize, sp(labelSizeSp)) /
                this@PrismalTabBar.resources.displayMetrics.scaledDensity
            // A font resource id takes priority; otherwise the attribute is read as a family name,
            // and with neither the typeface stays null.
            labelTypeface = getResourceId(R.styleable.PrismalTabBar_ptb_fontFamily, 0).let { id ->
                if (id != 0) ResourcesCompat.getFont(context, id)
                else getString(R.styleable.PrismalTabBar_ptb_fontFamily)?.let { Typeface.create(it, Typeface.NORMAL) }
            }
            // A PopupMenu provides an empty Menu to inflate into; each item becomes a tab with its
            // icon and title, and a null title becomes an empty label.
            getResourceId(R.styleable.PrismalTabBar_ptb_menu, 0).let { menuId ->
                if (menuId != 0) {
                    val menu = PopupMenu(context, this@PrismalTabBar).menu
                    MenuInflater(context).inflate(menuId, menu)
                    for (i in 0 until menu.size()) {
                        val item = menu.getItem(i)
                        addTab(item.icon, item.title ?: "")
                    }
                }
            }
            // Clamped to the tab range; with no tabs the range is 0..0.
            selectedIndex = getInt(R.styleable.PrismalTabBar_ptb_selectedIndex, 0)
                .coerceIn(0, maxOf(tabs.size - 1, 0))
            recycle()
            // The highlight matches the selection and valueSpring snaps there, so the first frame
            // shows no animation.
            highlightIndex = selectedIndex
            updateItemColors()
            valueSpring.snapTo(highlightIndex.toFloat())
            // Posted, so it runs on the main thread after construction finishes; applyPress(0)
            // sets the lens to its unpressed values.
            post { configureGlass(); applyPress(0f) }
        }
    }

    val selectedTab: Int
        get() = selectedIndex

    /**
     * Builds a vertical column of a 24dp icon over a single-line label, gives it weight 1 so all
     * tabs split the row equally, and returns the new index. The icon is mutated so its color
     * filter does not reach other users of the same drawable, and requestLayout lets onMeasure
     * resize the pill, droplet and shadow.
     */
    fun addTab(icon: Drawable?, label: CharSequence): Int {
        val iv = ImageView(context).apply { setImageDrawable(icon?.mutate()) }
        val tv = TextView(context).apply { text = label; gravity = Gravity.CENTER; maxLines = 1 }
        applyLabelStyle(tv)
        val col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER
            addView(iv, LinearLayout.LayoutParams(dp(24f).toInt(), dp(24f).toInt()))
            addView(tv, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(2f).toInt() })
        }
        row.addView(col, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        tabs += Tab(col, iv, tv)
        updateItemColors()
        requestLayout()
        return tabs.size - 1
    }

    fun addTab(iconRes: Int, label: CharSequence): Int =
        addTab(ContextCompat.getDrawable(context, iconRes), label)

    /**
     * Resets the selection to 0 without calling the listener; the press, scale and offset springs
     * keep their current values.
     */
    fun clearTabs() {
        row.removeAllViews()
        tabs.clear()
        selectedIndex = 0
        highlightIndex = 0
        valueSpring.snapTo(0f)
    }

    /**
     * Clamps the index and ignores the call when the bar is empty. Animation needs a finished
     * layout, otherwise the spring snaps. An animated change raises the droplet just as a tap
     * does. The listener is not called.
     */
    fun setSelectedTab(index: Int, animate: Boolean = true) {
        if (tabs.isEmpty()) return
        val next = index.coerceIn(0, tabs.lastIndex)
        if (animate && isLaidOut) animateTo(next) else valueSpring.snapTo(next.toFloat())
        select(next, notify = false)
    }

    fun setOnTabSelectedListener(l: (Int) -> Unit) { onTabSelected = l }

    /**
     * Besides the row colors, the tint also recolors the tab copy inside the droplet at its next
     * capture.
     */
    fun setTintColor(color: Int) {
        tintColor = color
        updateItemColors()
    }

    fun setItemColor(color: Int) {
        itemColor = color
        updateItemColors()
    }

    /**
     * drawTabsIntoDroplet also reads this color, so the droplet takes it up at its next capture.
     */
    fun setContainerColor(color: Int) {
        containerColor = color
        tint.invalidate()
    }

    fun setPillColor(color: Int) {
        restPillColor = color
        restPill.invalidate()
    }

    /**
     * A parked droplet is skipped; it gets a fresh backdrop when press() runs.
     */
    fun updateBackground() {
        bar.updateBackground()
        if (!dropletParked) droplet.updateBackground()
    }

    private fun refreshLabels() {
        tabs.forEach { applyLabelStyle(it.label) }
        requestLayout()
        if (!dropletParked) droplet.updateBackground()
    }

    /**
     * Rim, IOR and thickness go to the droplet directly; band, amount, dome, displacement,
     * chromatic aberration and minify go through applyPress at the current press amount, so a
     * change shows at once, even mid-press.
     */
    private fun refreshLens() {
        droplet.setRimStrength(lensRim)
        droplet.setIOR(lensIor)
        droplet.setThickness(lensThicknessPx)
        applyPress(pressSpring.value)
        if (!dropletParked) droplet.updateBackground()
    }

    @JvmOverloads
    fun setLabelTypeface(typeface: Typeface?, style: Int = labelStyle) {
        labelTypeface = typeface
        labelStyle = style
        refreshLabels()
    }

    /**
     * Sizes below 1sp are raised to 1sp.
     */
    fun setLabelTextSize(sp: Float) {
        labelSizeSp = sp.coerceAtLeast(1f)
        refreshLabels()
    }

    /**
     * Each lens setter clamps its input; for example setLensIor(3f) stores 2.5 and
     * setLensDome(-1f) stores 0.
     */
    fun setLensBand(dp: Float) { lensBandDp = dp.coerceAtLeast(1f); refreshLens() }
    fun setLensAmount(dp: Float) { lensAmountDp = dp.coerceAtLeast(0f); refreshLens() }

    fun setLensDome(v: Float) { lensDome = v.coerceIn(0f, 2f); refreshLens() }
    fun setLensDisplacement(v: Float) { lensDisplacement = v.coerceIn(0.05f, 2f); refreshLens() }
    fun setLensChromaticAberration(v: Float) { lensChromatic = v.coerceAtLeast(0f); refreshLens() }
    fun setLensThickness(px: Float) { lensThicknessPx = px.coerceAtLeast(0.01f); refreshLens() }
    fun setLensIor(v: Float) { lensIor = v.coerceIn(1f, 2.5f); refreshLens() }
    fun setLensRim(v: Float) { lensRim = v.coerceAtLeast(0f); refreshLens() }
    fun setLensMinify(v: Float) { lensMinify = v.coerceIn(1f, 2f); refreshLens() }

    /**
     * Commits the index as both selected and highlighted; the listener runs only when notify is
     * set and the index changed, so tapping the current tab does not call it.
     */
    private fun select(index: Int, notify: Boolean) {
        val changed = index != selectedIndex
        selectedIndex = index
        highlightIndex = index
        updateItemColors()
        if (changed && notify) onTabSelected?.invoke(index)
    }

    /**
     * Maps the accumulated drag offset to a lean of at most pad pixels, eased with 1 − (1 − |v|)².
     * On a 400px bar a 100px drag gives v = 0.25 and 1 − 0.75² = 0.4375, so the bar shifts 0.4375
     * × pad toward the drag.
     */
    private fun panelOffset(): Float {
        if (width == 0) return 0f
        val v = (offsetSpring.value / width).coerceIn(-1f, 1f)
        return pad * sign(v) * (1f - (1f - abs(v)).pow(2))
    }
    /**
     * The row width minus both insets, split evenly; with no tabs it returns 0, which tabAt treats
     * as no hit.
     */
    private fun tabWidth() = if (tabs.isEmpty()) 0f else (width - pad * 2f) / tabs.size
    /**
     * Removes the inset and the current lean from x, then divides by the tab width, clamping to
     * the first or last tab. With width 400, a pad of 10px and 4 tabs, tw is 95 and x = 200 gives
     * 190 / 95 = tab 2.
     */
    private fun tabAt(x: Float): Int {
        val w = tabWidth(); if (w <= 0f) return -1
        return ((x - pad - panelOffset()) / w).toInt().coerceIn(0, tabs.lastIndex)
    }

    /**
     * The tint goes only to the highlighted tab, and only while the droplet is parked; while the
     * droplet is up the row uses itemColor, and the tinted copy is drawn inside the droplet
     * instead.
     */
    private fun updateItemColors() {
        tabs.forEachIndexed { i, t ->
            val color = if (dropletParked && i == highlightIndex) tintColor else itemColor
            t.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            t.label.setTextColor(color)
        }
    }

    /**
     * Does nothing when the target is already this index and no press is active; otherwise it
     * raises the droplet, moves it, and leaves releasePending set so valueSpring's update lowers
     * it near the target.
     */
    private fun animateTo(i: Int) {
        val t = i.toFloat()
        if (t == valueSpring.target && !pressed) return
        press()
        valueSpring.animateTo(t)
        releasePending = true
    }

    /**
     * After each backdrop capture of the bar, a new snapshot is taken 32ms later and the droplet,
     * if raised, recaptures from it. The remaining calls set fixed glass parameters, and the
     * droplet values that setters can change are taken from the fields.
     */
    private fun configureGlass() {
        bar.setOnBackdropCapturedListener {
            mainHandler.postDelayed({
                refreshBarSnapshot { if (!dropletParked) droplet.updateBackground() }
            }, 32L)
        }
        PrismalLiquidGlass.applyBase(bar)
        bar.setBlurRadius(dp(8f))
        bar.setThickness(dp(4f))
        bar.setGlassColor(0)
        bar.setChromaticAberration(0f)
        bar.applyThumbLens(dp(24f), dp(24f), 0f, 0.2f, 0.6f)
        droplet.setBackdropPassEnabled(false)
        droplet.setCornerRadius(pillH / 2f)
        droplet.setNormalStrength(0.2f)
        droplet.setFresnelReflectStrength(1.2f)
        droplet.setRimStrength(lensRim)
        droplet.setSpecular(1.2f, 120f)
        droplet.setCausticIntensity(0f)
        droplet.setMinSmoothing(2.5f)
        droplet.setHighlightWidth(0.45f)
        droplet.setLightDirection(-0.35f, -0.75f)
        droplet.setRefractionInset(dp(2f))
        droplet.setDispersion(0.4f, 0.4f)
        droplet.setTransmittance(1f)
        droplet.setGlassColor(0)
        droplet.setParallaxScale(0.4f)
        droplet.setBlurRadius(0f)
        droplet.setIOR(lensIor)
        droplet.setThickness(lensThicknessPx)
        droplet.setBrightness(1f)
    }

    /**
     * Scales every press-dependent lens value by the clamped press amount, so at 0 the lens is
     * flat and at 1 it is at full strength. With the defaults at t = 0.5 the band is 8dp, the
     * shadow alpha 19 and the content scale lerp(1, 1.11, 0.5) = 1.055.
     */
    private fun applyPress(t: Float) {
        val cl = t.coerceIn(0f, 1f)
        droplet.applyThumbLens(dp(lensBandDp) * cl, dp(lensAmountDp) * cl, cl, lensDome, lensDisplacement)
        droplet.setChromaticAberration(lensChromatic * cl)
        droplet.setShadowProperties(Color.argb((38 * cl).toInt(), 0, 0, 0), 0.25f)
        droplet.setPressInteraction(cl, animate = false, contentScale = lerp(1f, lensMinify, cl), highlight = cl * 0.08f)
        // The droplet parks only when the press is below 0.01 and no press is active, so press()
        // shows it right away even while pressSpring is still near 0; a change of state recolors
        // the tabs because the tint moves between the row and the droplet.
        val park = cl < 0.01f && !pressed
        if (park != dropletParked) {
            dropletParked = park
            droplet.translationY = if (park) PARKED_Y else 0f
            updateItemColors()
        }
    }

    /**
     * Turns the current spring values into view transforms; it does nothing before there are tabs
     * and a width.
     */
    private fun applyState() {
        if (tabs.isEmpty() || width == 0) return
        val tw = tabWidth(); val cl = pressSpring.value.coerceIn(0f, 1f)
        val barMorph = panelOffset()
        // valueSpring's velocity is divided by the last index (at least 1) and by 10 to give the
        // speed used for squash.
        val vel = valueSpring.velocity / maxValue().let { if (it < 1f) 1f else it } / 10f
        // The droplet's left edge: a value of 1.5 with tw 95 and pad 10 gives 152.5, halfway
        // across tabs 1 and 2.
        val droX = valueSpring.value * tw + pad
        // At full press the bar grows 16dp wider, and scales around its center.
        val widen = lerp(1f, 1f + dp(16f) / width, cl)
        bar.translationX = barMorph
        bar.pivotX = width / 2f; bar.pivotY = barH / 2f
        bar.scaleX = widen; bar.scaleY = widen
        // Tab columns grow by up to 5% with the press.
        val pop = lerp(1f, 1.05f, cl)
        for (tab in tabs) { tab.view.scaleX = pop; tab.view.scaleY = pop }
        // The rest pill is a child of the bar and already moves with its lean; the droplet is a
        // sibling, so it adds barMorph itself.
        restPill.translationX = droX; restPill.alpha = 1f - cl

        // Squash and stretch the droplet with the selection velocity.
        val vSquashX = (0.75f * vel).coerceIn(-0.2f, 0.2f)
        // With vel 0.2 the x squash is 0.15 and the y squash 0.05, so the droplet widens to 1 /
        // 0.85 ≈ 1.18 and shortens to 0.95 of the spring scale; both squashes are clamped to ±0.2.
        val vSquashY = (vel * 0.25f).coerceIn(-0.2f, 0.2f)
        val sx = scaleXSpring.value / (1f - vSquashX)
        val sy = (1f - vSquashY) * scaleYSpring.value
        droplet.pivotX = tw / 2f; droplet.pivotY = pillH / 2f
        droplet.translationX = droX + barMorph
        droplet.scaleX = sx; droplet.scaleY = sy
        // The shadow copies the droplet's transform and fades with the press.
        dropletShadow.follow(droplet)
        dropletShadow.translationY = 0f
        dropletShadow.alpha = cl
        // Only a raised droplet refreshes its backdrop, and only when it has moved.
        if (!dropletParked) { droplet.updateBackdropScale(); droplet.updateBackgroundIfMoved() }

        bar.updateBackdropScale()
    }

    // Draws the bar snapshot and the tinted tab row into the droplet's capture, feathered at the edges.
    private fun drawTabsIntoDroplet(canvas: Canvas, source: ViewGroup, bitmap: Bitmap) {
        // Window positions of the capture source and the bar are subtracted to give the bar's
        // origin x, y in the capture's coordinates, and the bar's size is multiplied by its
        // current scale.
        source.getLocationInWindow(srcLoc)
        bar.getLocationInWindow(loc)
        val barScale = bar.scaleX
        val x = (loc[0] - srcLoc[0]).toFloat()
        val y = (loc[1] - srcLoc[1]).toFloat()
        // rect is the bar area shrunk by 6dp top and bottom and 8.4dp at each side, before
        // scaling; the feathered edge is built around it.
        val insetY = dp(6f) * barScale
        snapRect.set(x, y, bar.width * barScale + x, bar.height * barScale + y)
        val insetX = 1.4f * insetY
        rect.set(snapRect.left + insetX, snapRect.top + insetY, snapRect.right - insetX, snapRect.bottom - insetY)
        canvas.withSave {
            // Everything below goes into an offscreen layer, so the DST_IN feather at the end
            // trims only what this method drew and leaves the rest of the capture alone.
            val layer = canvas.saveLayer(null, null)
            val feather = dp(2.5f)
            // The clip is rect grown by the feather width, leaving room for the blurred edge to
            // fade.
            clipRect.set(rect.left - feather, rect.top - feather, rect.right + feather, rect.bottom + feather)
            clip.reset()
            clip.addRoundRect(clipRect, clipRect.height() / 2f, clipRect.height() / 2f, Path.Direction.CW)
            canvas.clipPath(clip)
            // Only the middle of the snapshot is stretched over the clip: 30% of its height is cut
            // from every side, so a 200 × 60 snapshot loses 18px per side and supplies 164 × 24.
            barSnapshot?.let { snap ->
                val margin = (snap.height * 0.3f).toInt()
                snapSrc.set(margin, margin, snap.width - margin, snap.height - margin)
                canvas.drawBitmap(snap, snapSrc, clipRect, bitmapPaint)
            }
            // The container color is painted over the snapshot inside the clip, matching the bar's
            // own tint layer.
            fillPaint.color = containerColor
            canvas.drawPaint(fillPaint)
            // The tab row goes into a second layer whose paint turns every visible pixel into
            // tintColor, so inside the droplet the icons and labels show in the tint whatever
            // their own color.
            layerPaint.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
            canvas.withSave {
                // Repeats the transforms the tabs get on screen: the bar origin and scale, the row
                // offset, then each column's offset and its pop scale around its center.
                canvas.translate(x, y)
                canvas.scale(barScale, barScale)
                canvas.saveLayer(0f, 0f, bar.width.toFloat(), bar.height.toFloat(), layerPaint)
                canvas.translate(row.left.toFloat(), row.top.toFloat())
                for (t in tabs) {
                    canvas.withSave {
                        canvas.translate(t.view.left.toFloat(), t.view.top.toFloat())
                        canvas.scale(t.view.scaleX, t.view.scaleY, t.view.width / 2f, t.view.height / 2f)
                        t.view.draw(canvas)
                    }
                }
                // Pops the tint layer, compositing the recolored tabs over the filled background.
                canvas.restore()
            }
            canvas.drawRoundRect(rect, rect.height() / 2f, rect.height() / 2f, featherPaint)
            // Compositing the outer layer puts the feathered droplet content onto the capture.
            canvas.restoreToCount(layer)
        }
    }

    /**
     * During a capture by one glass layer, the other is left out of the drawing: the droplet's
     * capture skips the bar, whose contents drawTabsIntoDroplet paints instead, and the bar's
     * capture skips the droplet and its shadow.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        if (child === bar && droplet.isCapturing) return false
        if ((child === droplet || child === dropletShadow) && bar.isCapturing) return false
        return super.drawChild(canvas, child, drawingTime)
    }

    /**
     * The parent also stops clipping, so the widened bar and the enlarged droplet can draw beyond
     * this view's bounds.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? ViewGroup)?.let { group ->
            group.clipChildren = false
            group.clipToPadding = false
        }
    }

    /**
     * Drops the delayed snapshot refreshes posted on mainHandler and stops every spring, so no
     * update runs applyState on a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainHandler.removeCallbacksAndMessages(null)
        valueSpring.cancel()
        pressSpring.cancel()
        offsetSpring.cancel()
        scaleXSpring.cancel()
        scaleYSpring.cancel()
    }

    /**
     * Posted, so applyState runs after the new layout has placed the children at the new size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { applyState() }
    }

    /**
     * Sets the pill, droplet and shadow to one tab's width before the children are measured; with
     * no tabs n is 1, so they span the inset width. A 400px bar with a pad of 10px and 4 tabs
     * gives (400 − 20) / 4 = 95px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val n = maxOf(tabs.size, 1)
        val w = ((MeasureSpec.getSize(widthMeasureSpec) - pad * 2f) / n).toInt()
        restPill.layoutParams.width = w
        droplet.layoutParams.width = w
        dropletShadow.layoutParams.width = w
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Claims every touch, so the tab columns never receive touch events themselves.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (tabs.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x; lastX = event.x; dragging = false
                // The hit test uses the droplet's current spring position plus the bar's lean,
                // which is where it is drawn.
                val w = tabWidth(); val droX = valueSpring.value * w + pad + panelOffset()
                onDroplet = event.x in droX..(droX + w)
                // dragValue starts from the spring's target, so a drag that begins mid-animation
                // continues from where the droplet is heading.
                if (onDroplet) { dragValue = valueSpring.target; press() }
                parent?.requestDisallowInterceptTouchEvent(true); return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX; lastX = event.x
                // A drag starts only for a gesture that began on the droplet and has moved past
                // the touch slop.
                if (!dragging && onDroplet && abs(event.x - downX) > touchSlop) dragging = true
                if (dragging) {
                    // Each move adds dx in tab widths, clamped to 0..last index: with 95px tabs a
                    // 47.5px move adds 0.5. offsetSpring collects the raw pixels for the bar's
                    // lean.
                    dragValue = (dx / tabWidth() + dragValue).coerceIn(0f, maxValue())
                    valueSpring.animateTo(dragValue); offsetSpring.snapTo(offsetSpring.value + dx)
                    val h = dragValue.roundToInt()
                    // The highlight follows the nearest tab; each change ticks haptics and
                    // recolors.
                    if (h != highlightIndex) { highlightIndex = h; Haptics.selectionTick(this); updateItemColors() }
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                if (onDroplet) {
                    // Snaps to the nearest tab; ACTION_CANCEL commits that tab too but does not
                    // call the listener.
                    val final = valueSpring.target.roundToInt().coerceIn(0, tabs.lastIndex)
                    valueSpring.animateTo(final.toFloat()); offsetSpring.animateTo(0f)
                    select(final, notify = event.actionMasked == MotionEvent.ACTION_UP)
                    releaseWhenSettled()
                } else if (event.actionMasked == MotionEvent.ACTION_UP && abs(event.x - downX) <= touchSlop) {
                    val idx = tabAt(event.x)
                    if (idx >= 0) { performClick(); animateTo(idx); select(idx, notify = true) }
                }
                onDroplet = false; dragging = false; return true
            }
        }
        return true
    }
    override fun performClick(): Boolean { super.performClick(); return true }

    /**
     * Lowers the droplet: the press and the scales spring back, and applyPress parks the droplet
     * once the press falls below 0.01.
     */
    private fun release() { pressed = false; pressSpring.animateTo(0f); scaleXSpring.animateTo(1f); scaleYSpring.animateTo(1f) }
    private fun releaseWhenSettled() {
        // Uses the same threshold as valueSpring's update; if the droplet is still far from its
        // target, the release waits for that update.
        if (abs(valueSpring.value - valueSpring.target) < 0.025f * maxValue().let { if (it < 1f) 1f else it }) release()
        else releasePending = true
    }

    /**
     * pressed is set before applyPress, so the droplet unparks at once; the snapshot refresh then
     * refreshes its backdrop, and the springs animate toward full press and PRESSED_SCALE.
     */
    private fun press() {
        pressed = true
        applyPress(pressSpring.value)
        refreshBarSnapshot { if (!dropletParked) droplet.updateBackground() }
        pressSpring.animateTo(1f); scaleXSpring.animateTo(PRESSED_SCALE); scaleYSpring.animateTo(PRESSED_SCALE)
    }

    // Copies the bar's surface into a bitmap, reusing the spare buffer when its size still fits.
    private fun refreshBarSnapshot(then: () -> Unit) {
        val surface = bar.surfaceView
        // While a copy is pending or the surface is not ready, no copy is made but then still
        // runs; each path through this method calls then exactly once.
        if (snapshotInFlight || surface.width <= 0 || surface.height <= 0 || !surface.holder.surface.isValid) return then()
        // Reuses the spare bitmap only when its size matches the surface; otherwise a new
        // ARGB_8888 bitmap is allocated.
        val buffer = spareSnapshot?.takeIf { it.width == surface.width && it.height == surface.height }
            ?: Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888)
        snapshotInFlight = true
        try {
            PixelCopy.request(surface, buffer, { result ->
                snapshotInFlight = false
                if (result == PixelCopy.SUCCESS) {
                    // On success the two buffers swap roles, the new copy becoming current and the
                    // old one spare; on failure the current snapshot is kept.
                    spareSnapshot = barSnapshot
                    barSnapshot = buffer
                }
                then()
            }, mainHandler)
        } catch (_: IllegalArgumentException) {
            snapshotInFlight = false
            then()
        }
    }

    /**
     * The last tab index as a float, 0 when there are no tabs; it is the upper bound of
     * valueSpring and dragValue.
     */
    private fun maxValue() = maxOf(tabs.size - 1, 0).toFloat()
    private fun lerp(from: Float, to: Float, by: Float) = from + (to - from) * by

    private companion object {
        // A translationY far enough off-screen that a parked droplet is never seen.
        const val PARKED_Y = -100000f
        const val PRESSED_SCALE = 1.3928572f

        // The steps this bar posts to itself, by the names TabBarRunnable calls.

        /** The first layout's step: sets up the glass and parks the droplet unpressed. */
        @JvmStatic
        fun runReset(tabBar: PrismalTabBar) {
            // Same pair of calls as the step posted at the end of init.
            tabBar.configureGlass()
            tabBar.applyPress(0f)
        }

        /** The step after the bar captured its backdrop: refreshes the snapshot, then the droplet. */
        @JvmStatic
        fun runSnapshotRefresh(tabBar: PrismalTabBar) =
            tabBar.refreshBarSnapshot { if (!tabBar.dropletParked) tabBar.droplet.updateBackground() }

        /** The step after a size change: lays the bar and droplet out for the current state. */
        @JvmStatic
        fun runApplyState(tabBar: PrismalTabBar) = tabBar.applyState()
    }
}
