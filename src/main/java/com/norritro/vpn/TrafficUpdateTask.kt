/*
 * Applies one fetched user status. It caches the byte counts, derives speeds, refreshes the
 * notification and broadcasts the traffic state, then records the update as successful.
 */
package com.norritro.vpn

// ---------- 更新流量通知 + 广播 ----------

internal class TrafficUpdateTask(
    private val service: MyVpnService,
    private val status: VpnApiClient.UserStatus,
    private val serverName: String
) {
    operator fun invoke() {
        // Skipped entirely while stopping, so the failure count and last-success time stay
        // untouched.
        if (service.isStopping) return
        service.updateCache(status.uploadBytes, status.downloadBytes)
        val (speedUp, speedDown) = service.computeSpeed(status.uploadBytes, status.downloadBytes)
        service.updateTrafficNotification(serverName, status.uploadBytes, status.downloadBytes, status.totalBytesLimit, speedUp, speedDown)
        VpnStateManager.updateTrafficWithBroadcast(service.applicationContext, status.uploadBytes, status.downloadBytes, speedUp, speedDown, status.totalBytesLimit, status.trafficExceeded)
        // Only a completed update resets the failure streak.
        service.consecutiveFailures = 0
        service.lastSuccessfulUpdateTime = System.currentTimeMillis()
    }
}
