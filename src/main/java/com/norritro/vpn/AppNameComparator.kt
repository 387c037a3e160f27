/*
 * Sorts app entries by name ignoring case, lowercasing with Locale.ROOT so the order doesn't shift
 * with device language.
 */
package com.norritro.vpn

import java.util.Locale

/** 应用名比较器 */
class AppNameComparator : Comparator<AppFilterActivity.AppInfo> {
    override fun compare(o1: AppFilterActivity.AppInfo, o2: AppFilterActivity.AppInfo): Int =
        compareValues(
            o1.name.lowercase(Locale.ROOT),
            o2.name.lowercase(Locale.ROOT)
        )
}
