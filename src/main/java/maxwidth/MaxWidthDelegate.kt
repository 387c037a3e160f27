/*
 * Lowers the measured width to the dimension's pixel value and keeps the spec's mode.
 */
package maxwidth

import android.view.View
import com.norritro.vpn.R

/**
 * Caps a layout's width at @dimen/content_max_width during measuring.
 */
class MaxWidthDelegate(view: View) {
    private val maxWidth = view.resources.getDimensionPixelSize(R.dimen.content_max_width)

    fun constrainWidthSpec(widthMeasureSpec: Int): Int {
        val size = View.MeasureSpec.getSize(widthMeasureSpec)
        val mode = View.MeasureSpec.getMode(widthMeasureSpec)
        // UNSPECIFIED specs and sizes within the cap pass through unchanged. With a cap of 600,
        // AT_MOST 900 becomes AT_MOST 600.
        if (mode == View.MeasureSpec.UNSPECIFIED || size <= maxWidth) return widthMeasureSpec
        return View.MeasureSpec.makeMeasureSpec(maxWidth, mode)
    }
}
