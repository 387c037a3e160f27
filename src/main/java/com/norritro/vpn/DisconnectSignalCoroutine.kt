package com.norritro.vpn

import android.content.Context
import android.net.Uri

class DisconnectSignalCoroutine(private val context: Context, private val uid: String) {
    suspend fun run(): Result<DisconnectSignal> {
        return try {
            ApiHelper.refreshTokenIfNeeded(context)
            val response = ApiHelper.get(
                ApiHelper.getBaseUrl() + "/api/user/disconnect-signal?uid=" + Uri.encode(uid) +
                    "&lastCheck=" + ApiHelper.lastSyncTime,
                context
            )
            val json = ApiHelper.parseJson(response)
            // Advanced only after the response parses, so a failed poll resends the previous
            // lastCheck.
            ApiHelper.lastSyncTime = System.currentTimeMillis()
            // Missing fields default to no disconnect and an empty reason.
            val disconnect = json.optBoolean("disconnect", false)
            val reason = json.optString("reason", "")
            Result.success(DisconnectSignal(disconnect, reason))
        } catch (e: Exception) {
            e.message
            Result.failure(e)
        }
    }
}
