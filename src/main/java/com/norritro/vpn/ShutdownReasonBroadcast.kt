/*
 * Stops the VPN, then broadcasts why, so listeners can tell a traffic-limit or ban shutdown from a
 * plain disconnect.
 */
package com.norritro.vpn

import android.content.Intent

// Ban reason broadcast — 封禁/流量超限时关闭 VPN 并广播原因

/** ShutdownReasonBroadcast — 关闭 VPN 后发送封禁/超限广播，通知 UI 层 */
internal class ShutdownReasonBroadcast(
    private val service: MyVpnService,
    private val reason: String,
) {
    suspend fun run() {
        service.stopVpnInternal()

        // Unknown reasons fall back to the disconnect action, and the raw reason still travels as
        // the ban_reason extra.
        val action = when (reason) {
            "traffic_exceeded" -> "com.norritro.vpn.TRAFFIC_EXCEEDED"
            "banned" -> "com.norritro.vpn.USER_BANNED"
            else -> "com.norritro.vpn.VPN_DISCONNECTED"
        }
        service.sendBroadcast(Intent(action).apply { putExtra("ban_reason", reason) })
    }
}
