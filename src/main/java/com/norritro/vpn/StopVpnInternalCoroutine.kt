/*
 * Coroutine step that calls stopVpnInternal with no arguments.
 */
package com.norritro.vpn

/** stopVpnInternal 协程调用 */
internal class StopVpnInternalCoroutine(
    private val service: MyVpnService,
) {
    suspend fun run() {
        service.stopVpnInternal()
    }
}
