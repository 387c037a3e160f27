/*
 * Removes packages that PackageManager no longer finds from the saved filter list. Any selected
 * package absent from that list is then passed to CleanUninstalledAppsCoroutine on the main
 * dispatcher.
 */
package com.norritro.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun filterInstalledAppsCoroutine(activity: AppFilterActivity) {
    val context = activity
    val pm = context.packageManager
    val filterList = AppFilterPrefs.getFilterList(context)
    val validPackages = ArrayList<String>()
    for (pkg in filterList) {
        try {
            // A throw here skips the add, so that package leaves the list.
            pm.getPackageInfo(pkg, 0)
            validPackages.add(pkg)
        } catch (_: Exception) {
        }
    }
    // Equal sizes mean every entry was found, so preferences are rewritten only when something was
    // dropped.
    if (validPackages.size != filterList.size) {
        AppFilterPrefs.saveFilterList(context, validPackages)
    }
    val updatedList = AppFilterPrefs.getFilterList(activity)
    val orphanedPackages = activity.selectedPackages
        .filter { it !in updatedList }
        .toList()
    if (orphanedPackages.isNotEmpty()) {
        withContext(Dispatchers.Main) {
            CleanUninstalledAppsCoroutine(activity, orphanedPackages).run()
        }
    }
}
