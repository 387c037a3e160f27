/*
 * Delegates to stopVpnInternal, and StopAndExitCoroutine runs it on the IO dispatcher.
 */
package com.norritro.vpn

/** 调用 stopVpnInternal() */
internal class StopVpnCoroutine(
    private val service: MyVpnService,
) {
    suspend fun run() {
        service.stopVpnInternal()
    }
}
