/*
 * Restarts the VPN with a full stop, a short pause, then a fresh build.
 */
package com.norritro.vpn

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/** 停止 VPN，等待 500ms 后调用 buildAndStartVpn */
internal class DelayedBuildCoroutine(
    private val service: MyVpnService,
    private val serverId: Int,
) {
    suspend fun run() {
        service.stopVpnInternal(true)
        delay(500.milliseconds)
        // Non-positive ids become null, so 0 or -1 builds without a chosen server.
        service.buildAndStartVpn(if (serverId > 0) serverId else null)
    }
}
