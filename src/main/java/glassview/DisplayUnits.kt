/*
 * Converts dp to pixels using the screen density. At density 2.0, 8 dp gives 16 px.
 */
package glassview

import android.content.Context
import android.util.TypedValue

object DisplayUnits {
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
