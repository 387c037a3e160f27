/*
 * Fetches the user's status in up to three attempts, refreshing the token first if needed. On
 * success it stores the expiry and caches the status. A 401 triggers a token renewal and replay, a
 * network failure a delayed retry, and any other error ends the call.
 */
package com.norritro.vpn

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.delay

internal suspend fun fetchUserStatus(context: Context): Result<VpnApiClient.UserStatus> {
    VpnApiClient.refreshTokenIfNeeded(context)
    var replayCount = 0
    var lastException: Exception? = null
    val maxRetries = 3

    for (attempt in 0 until maxRetries) {
        // The token is read on each attempt, so a replay after renewal sends the new token.
        val token = VpnApiClient.loadJwtToken(context)
        try {
            val uid = VpnApiClient.loadUid(context)
                ?: return Result.failure(Exception("未登录"))

            val encodedUid = Uri.encode(uid)
            val url = "${VpnApiClient.getBaseUrl()}/api/user/status?uid=$encodedUid"
            val responseBody = VpnApiClient.request(context, url, "GET")
            val status = VpnApiClient.parseUserStatus(VpnApiClient.parseJson(responseBody))

            VpnApiClient.persistUidAndExpiry(context, uid, status.expireAt)
            VpnApiClient.setSessionStatusCache(status)
            return Result.success(status)

        } catch (e: ServerException) {
            // Up to two renewals are replayed, and each one uses up one of the three attempts.
            // When renewal fails or both replays are spent, the 401 is audited and the session is
            // marked expired.
            if (e.code == 401) {
                if (replayCount < 2) {
                    val refreshed = VpnApiClient.renewToken(context, token)
                    if (refreshed) {
                        replayCount++
                        continue
                    }
                }
                AuthAudit.appendLog(context, "AUTH_401", "api=status replay=$replayCount msg=${e.message}")
                VpnApiClient.notifySessionExpired(context, e.message ?: "登录已过期，请重新登录")
            }
            return Result.failure(e)
        } catch (e: Exception) {
            ErrorReporter.logApiFailure(context, "/api/user/status", e.message ?: "Unknown error")
            ErrorReporter.recordError(e, context)
            lastException = e
            // Only network-type failures are retried
            if (e is ServerException || e is ApiException || e !is NetworkException) {
                return Result.failure(e)
            }
            // Waits 1000 ms after the first attempt and 2000 ms after the second. A failure on the
            // last attempt returns without waiting.
            if (attempt < maxRetries - 1) {
                delay(((attempt + 1) * 1000).toLong())
            }
        }
    }

    return Result.failure(lastException ?: Exception("获取状态失败"))
}
