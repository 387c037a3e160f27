/*
 * Asks the server whether one user should be disconnected, sending the last sync time with the
 * request, and wraps the outcome in a Result instead of throwing.
 */
package com.norritro.vpn

import android.content.Context
import android.net.Uri

class DisconnectSignalCoroutine(private val context: Context, private val uid: String) {
    suspend fun run(): Result<DisconnectSignal> {
        return try {
            VpnApiClient.refreshTokenIfNeeded(context)
            val response = VpnApiClient.get(
                VpnApiClient.getBaseUrl() + "/api/user/disconnect-signal?uid=" + Uri.encode(uid) +
                    "&lastCheck=" + VpnApiClient.lastSyncTime,
                context
            )
            val json = VpnApiClient.parseJson(response)
            // Advanced only after the response is parsed; a failed request or parse leaves it, so
            // the next poll sends the same time.
            VpnApiClient.lastSyncTime = System.currentTimeMillis()
            // Missing keys default to no disconnect and an empty reason.
            val disconnect = json.optBoolean("disconnect", false)
            val reason = json.optString("reason", "")
            Result.success(DisconnectSignal(disconnect, reason))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
