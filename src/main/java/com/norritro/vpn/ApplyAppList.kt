/*
 * Installs a new AppFilterAdapter filled from activity.filteredApps, then shows a toast plus the
 * permission hint when the passed list is empty and hides the hint otherwise.
 */
package com.norritro.vpn

import android.view.View
import android.widget.Toast

internal fun applyAppList(
    activity: AppFilterActivity,
    appList: MutableList<AppFilterActivity.AppInfo>,
) {
    activity.recyclerView.adapter = AppFilterAdapter(activity).apply {
        updateItems(activity.filteredApps)
    }

    // The emptiness test uses appList, not filteredApps.
    if (appList.isEmpty()) {
        Toast.makeText(
            activity,
            activity.getString(StringRes.app_filter_load_empty),
            Toast.LENGTH_LONG
        ).show()
        activity.tvPermissionHint.visibility = View.VISIBLE
    } else {
        activity.tvPermissionHint.visibility = View.GONE
    }
}
