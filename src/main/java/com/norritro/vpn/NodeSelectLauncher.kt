/*
 * Reads all servers and the fragment's current selection and traffic state, packs them into the
 * arguments Bundle of a new NodeSelectDialog, and shows it on the parent fragment manager.
 */
package com.norritro.vpn

import android.os.Bundle

/** 加载全部服务器并显示节点选择对话框 */
suspend fun showNodeSelect(fragment: FirstFragment) {
    val servers       = ConfigManager.getAllServers()
    val selectedId    = fragment.selectedServerId
    val usedBytes     = fragment.currentUsedBytes
    val totalLimit    = fragment.currentTotalBytesLimit
    val trafficExceed = fragment.currentTrafficExceeded

    NodeSelectDialog().apply {
        arguments = Bundle().apply {
            // ArrayList is used because putSerializable takes a Serializable and Kotlin's List
            // type is not declared as one.
            putSerializable("nodes", ArrayList(servers.map { NodeSummary(it.id, it.name, it.country, it.is_recommend) }))
            putInt("selected_id", selectedId)
            putLong("used_bytes", usedBytes)
            putLong("total_bytes_limit", totalLimit)
            putBoolean("traffic_exceeded", trafficExceed)
        }
    }.show(fragment.parentFragmentManager, "NodeSelectDialog")
}
