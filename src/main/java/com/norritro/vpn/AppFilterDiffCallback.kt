/*
 * Tells DiffUtil how two AppInfo lists match up. Rows are the same item when their package names
 * are equal. A matched row is unchanged only if the AppInfo objects are equal and the package has
 * the same membership in the activity's selectedPackages.
 */
package com.norritro.vpn

import androidx.recyclerview.widget.DiffUtil

/**
 * 应用过滤列表的差异对比回调
 */
class AppFilterDiffCallback(
    val oldItems: List<AppFilterActivity.AppInfo>,
    val newItems: List<AppFilterActivity.AppInfo>,
    val activity: AppFilterActivity,
) : DiffUtil.Callback() {
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition] && activity.selectedPackages.contains(oldItems[oldItemPosition].packageName) == activity.selectedPackages.contains(
            newItems[newItemPosition].packageName,
        )

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].packageName == newItems[newItemPosition].packageName

    override fun getNewListSize(): Int = newItems.size

    override fun getOldListSize(): Int = oldItems.size
}
