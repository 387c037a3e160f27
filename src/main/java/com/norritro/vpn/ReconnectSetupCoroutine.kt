/*
 * Coroutine step that runs setupVpn with a previously used server id.
 */
package com.norritro.vpn

/** 调用 setupVpn(lastServerId) */
internal class ReconnectSetupCoroutine(
    private val service: MyVpnService,
    private val lastServerId: Int,
) {
    suspend fun run() {
        service.setupVpn(lastServerId)
    }
}
