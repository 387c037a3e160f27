/*
 * Removes uninstalled package names from the activity's selected set, refreshes its app count,
 * then logs how many were removed.
 */
package com.norritro.vpn

import android.util.Log

class CleanUninstalledAppsCoroutine(
    private val activity: AppFilterActivity,
    private val removed: List<String>
) {
    suspend fun run(): Int {
        activity.selectedPackages.removeAll(removed.toSet())
        activity.updateAppCount()
        return Log.d("AppFilterActivity", "🧹 [AppFilter] 已清理 ${removed.size} 个已卸载应用: $removed")
    }
}
