/*
 * Coroutine step that runs setupVpn for an explicitly given server id.
 */
package com.norritro.vpn

// ---------- VPN 建立 ----------

/** 调用 setupVpn(serverId) */
internal class SetupVpnCoroutine(
    private val service: MyVpnService,
    private val serverId: Int,
) {
    suspend fun run() {
        service.setupVpn(serverId)
    }
}
