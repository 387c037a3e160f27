package com.gallarel.prismal.utils

import android.annotation.SuppressLint
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View

/**
 * Tactile feedback for controls, through [View.performHapticFeedback].
 *
 * On API 34 and newer the segment and toggle constants are used. Older devices
 * fall back to `CLOCK_TICK`.
 */
@SuppressLint("InlinedApi")
object Haptics {

    /** One crisp tick per discrete step, for dense segmented detents. */
    fun selectionTick(view: View) {
        // SEGMENT_FREQUENT_TICK, TOGGLE_ON and TOGGLE_OFF exist only from API 34. This check keeps
        // older devices on CLOCK_TICK, and the lint suppression allows the constants to be
        // referenced.
        val constant = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            HapticFeedbackConstants.SEGMENT_FREQUENT_TICK
        else
            HapticFeedbackConstants.CLOCK_TICK
        view.performHapticFeedback(constant)
    }

    /** A single confirmation click for binary on/off toggles (distinct from [selectionTick]). */
    fun toggle(view: View, on: Boolean) {
        // Below API 34, on and off give the same CLOCK_TICK, so the direction is not felt.
        val constant = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            if (on) HapticFeedbackConstants.TOGGLE_ON else HapticFeedbackConstants.TOGGLE_OFF
        else
            HapticFeedbackConstants.CLOCK_TICK
        view.performHapticFeedback(constant)
    }
}
