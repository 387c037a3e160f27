/*
 * Coroutine step that builds and starts the VPN, passing null for the server.
 */
package com.norritro.vpn

/** start method continuation — 调用 buildAndStartVpn() */
internal class BuildAndStartVpnContinuation(
    private val service: MyVpnService,
) {
    suspend fun run() {
        service.buildAndStartVpn(null)
    }
}
