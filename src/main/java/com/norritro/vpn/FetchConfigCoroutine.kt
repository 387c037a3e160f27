/*
 * Fetches the server config as a base64 string and returns it wrapped in a Result instead of
 * throwing. It needs a stored uid, refreshes the token first, then loops on the request, renewing
 * the JWT after a 401 at most twice. A reply without "data" becomes a BanException when "banned"
 * is set, and otherwise a failure carrying the server's error text. A 401 that survives the
 * renewals is written to the auth audit log and reported as an expired session.
 */
package com.norritro.vpn

import android.content.Context

suspend fun fetchConfig(context: Context): Result<String> {
    return try {
        if (VpnApiClient.loadUid(context) == null) {
            return Result.failure(Exception("未登录"))
        }
        VpnApiClient.refreshTokenIfNeeded(context)
        var result: String? = null
        var refreshRetry = 0
        while (result == null) {
            // Read before each attempt and passed to renewToken if that attempt gets a 401.
            val jwt = VpnApiClient.loadJwtToken(context)
            try {
                result = VpnApiClient.requestWithRetry("获取配置",
                    FetchConfigRequest(context))
            } catch (e: ServerException) {
                // Example: the first 401 with refreshRetry 0 and a successful renewal loops again
                // with refreshRetry 1. A 401 with refreshRetry 2, or a failed renewal, rethrows to
                // the outer ServerException handler.
                if (e.code == 401 && refreshRetry < 2 &&
                    VpnApiClient.renewToken(context, jwt)) {
                    refreshRetry++
                } else {
                    throw e
                }
            }
        }
        val json = VpnApiClient.parseJson(result!!)
        val configBase64 = json.optString("data", "")
        // A missing or empty "data" field is treated as failure.
        if (configBase64.isNotEmpty()) Result.success(configBase64)
        else {
            val error = json.optString("error", "获取配置失败")
            val banned = json.optBoolean("banned", false)
            if (banned) {
                // bannedUntil is 0 when absent, the ban reason falls back to the error text, and
                // 403 is passed as the code.
                val bannedUntil = json.optLong("bannedUntil", 0)
                val banReason = json.optString("banReason", error)
                Result.failure(BanException(error, banReason, 403, bannedUntil))
            } else {
                Result.failure(Exception(error))
            }
        }
    } catch (e: BanException) {
        // Caught on its own, so it is returned unchanged without the 401 handling below.
        Result.failure(e)
    } catch (e: ServerException) {
        if (e.code == 401) {
            AuthAudit.appendLog(context, "AUTH_401", "api=config msg=${e.message}")
            VpnApiClient.notifySessionExpired(context, e.message ?: "登录已过期，请重新登录")
        }
        Result.failure(e)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
