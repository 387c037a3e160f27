/*
 * Restores the node choice on the first screen and shows it. A saved id is used only when the
 * fragment has none (id ≤ 0). An id of 5 looks up server 5, and an id of -1 falls back to the
 * recommended server.
 */
package com.norritro.vpn

import android.content.Context

suspend fun LoadServerConfig(fragment: FirstFragment) {
    // 加载通知，有通知时开始滚动
    val notices = ConfigManager.getNotifications()
    if (notices.isNotEmpty()) {
        fragment.startNotificationScroll()
    }

    // 恢复 SharedPreferences 中持久化的节点选择
    if (fragment.selectedServerId <= 0) {
        val saved = fragment.requireContext().getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
            .getInt("selected_server_id", -1)
        if (saved > 0) fragment.selectedServerId = saved
    }

    // 有选中节点则按 id 查找，否则用推荐节点
    val server = if (fragment.selectedServerId > 0) {
        ConfigManager.getServerById(fragment.selectedServerId)
    } else {
        ConfigManager.getRecommendedServer()
    }

    if (server != null) {
        // The id is written back, so a recommended server becomes the current choice.
        fragment.selectedServerId = server.id
        fragment._binding?.nodeLocation?.text = server.name
        // A missing server leaves the labels untouched.
        fragment._binding?.nodeFlag?.text = CountryFlags.getFlagEmoji(server.country)
    }
}
