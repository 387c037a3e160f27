/*
 * Runs setupVpn with the saved server id, and AutoReconnectCoroutine calls it while holding its
 * mutex.
 */
package com.norritro.vpn

/** 自动重连时在 IO 线程内调用 setupVpn() */
internal class RetrySetupCoroutine(
    private val service: MyVpnService,
    private val lastServerId: Int,
) {
    suspend fun run() {
        service.setupVpn(lastServerId)
    }
}
