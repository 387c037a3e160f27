/*
 * Polls the server for a disconnect signal until one arrives, then passes its reason to the
 * poller's callback and returns.
 */
package com.norritro.vpn

import kotlinx.coroutines.delay

suspend fun pollUntilDisconnect(poller: DisconnectPoller, uid: String) {
    while (true) {
        try {
            val result = VpnApiClient.pollDisconnectSignal(poller.service, uid)
            // A failed result counts as no signal and waits 5 s; a thrown exception waits 10 s.
            val response = result.getOrNull()
            if (response != null && response.disconnect) {
                poller.onDisconnectRequested.invoke(response.reason)
                return
            }
            delay(5000)
        } catch (e: Exception) {
            delay(10000)
        }
    }
}
