/*
 * Builds the app picker's data by trying three PackageManager queries in turn. It then drops this
 * app's own package, turns each entry into an AppInfo with a label and icon, and sorts the list by
 * name. The result is stored in allApps and filteredApps before applyAppList shows it on the main
 * thread.
 */
package com.norritro.vpn

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载设备上已安装的应用列表（排除自身）
 *
 * 依次尝试:
 * 1. getInstalledApplications
 * 2. getInstalledPackages
 * 3. queryIntentActivities (仅能看到有 Launcher 入口的应用)
 */
suspend fun AppFilterActivity.loadInstalledAppList() {
    val pm = packageManager
    // ===== 策略1: 首选 getInstalledApplications =====
    var allInstalled: List<ApplicationInfo> = try {
        // An exception here counts the same as an empty result, so the next query is tried.
        pm.getInstalledApplications(PackageManager.GET_META_DATA)
    } catch (e: Exception) {
        emptyList()
    }
    // ===== 策略2: 降级 getInstalledPackages =====
    if (allInstalled.isEmpty()) {
        try {
            allInstalled = pm.getInstalledPackages(0)
                .mapNotNull { it.applicationInfo }
        } catch (e: Exception) {
            allInstalled = emptyList()
        }
    }
    // ===== 策略3: 最后兜底 queryIntentActivities =====
    if (allInstalled.isEmpty()) {
        try {
            val mainIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
            // This query only finds apps that have a launcher activity.
            allInstalled = pm.queryIntentActivities(mainIntent, 0)
                .map { it.activityInfo.applicationInfo }
        } catch (e: Exception) {
            allInstalled = emptyList()
        }
    }

    // 排除自身，加载失败的应用跳过，按名称排序
    val filtered = allInstalled
        .filter { it.packageName != packageName }
        .mapNotNull { info: ApplicationInfo ->
            try {
                AppFilterActivity.AppInfo(
                    packageName = info.packageName,
                    name = info.loadLabel(pm).toString().takeIf { it.isNotBlank() } ?: info.packageName,
                    icon = info.loadIcon(pm)
                )
            } catch (e: Exception) {
                // An app whose label or icon fails to load is left out instead of failing the
                // whole list.
                null
            }
        }
        .sortedWith(AppNameComparator())

    allApps = filtered
    this.filteredApps = filtered

    // 回到主线程展示列表
    withContext(Dispatchers.Main) { applyAppList(this@loadInstalledAppList, filtered.toMutableList()) }
}
