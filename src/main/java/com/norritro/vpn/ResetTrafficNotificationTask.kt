/*
 * Notification refresh that needs no network data, because it reuses the service's cached byte
 * totals.
 */
package com.norritro.vpn

internal class ResetTrafficNotificationTask(
    private val service: MyVpnService,
    private val serverName: String,
) {
    operator fun invoke() {
        // 用缓存的流量值刷新通知，速度和上限置 0
        service.updateTrafficNotification(
            serverName, service.cachedUploadBytes, service.cachedDownloadBytes,
            0L, 0L, 0L
        )
    }
}
