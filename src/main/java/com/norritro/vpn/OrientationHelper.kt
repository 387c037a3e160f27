package com.norritro.vpn

import android.app.Activity
import android.content.pm.ActivityInfo

/**
 * Called by every activity before super.onCreate: phones stay in portrait, large screens
 * (smallest width 600dp and up) follow the sensor.
 */
object OrientationHelper {
    fun applyOrientation(activity: Activity) {
        val smallestWidthDp = activity.resources.configuration.smallestScreenWidthDp
        activity.requestedOrientation = if (smallestWidthDp >= 600) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
