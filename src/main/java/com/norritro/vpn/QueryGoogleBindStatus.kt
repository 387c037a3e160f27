/*
 * Asks the server whether the signed-in user is bound to a Google account. It returns a failure
 * without any request when no uid is stored, and wraps any request or parse exception in a failed
 * Result.
 */
package com.norritro.vpn

import android.content.Context

suspend fun VpnApiClient.queryGoogleBindStatus(context: Context): Result<VpnApiClient.GoogleBindStatus> {
    return try {
        val uid = VpnApiClient.loadUid(context)
        if (uid == null) {
            return Result.failure(Exception("未登录"))
        }

        val responseText = VpnApiClient.requestWithRetry("查询Google绑定状态", GoogleStatusRequest(context))

        val json = VpnApiClient.parseJson(responseText)
        // Missing fields default to not bound, an empty email, zero time and no password.
        val bound = json.optBoolean("bound", false)
        val emailMasked = json.optString("email_masked", "")
        val boundAt = json.optLong("bound_at", 0)
        val hasPassword = json.optBoolean("has_password", false)

        Result.success(VpnApiClient.GoogleBindStatus(bound, emailMasked, boundAt, hasPassword))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
