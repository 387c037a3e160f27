/*
 * Binds a Google account to the logged-in user by posting the ID token, plus the password when
 * non-empty, through the retrying request, then maps the JSON reply to a GoogleBindStatus.
 * Failures reported by the server and thrown exceptions are both logged and returned as
 * Result.failure, never thrown.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

internal suspend fun googleBindCoroutine(
    context: Context,
    idToken: String,
    password: String?
): Result<VpnApiClient.GoogleBindStatus> {
    return try {
        // Without a stored uid nothing is sent or logged.
        if (VpnApiClient.loadUid(context) == null) return Result.failure(Exception("未登录"))
        val body = JSONObject()
        body.put("idToken", idToken)
        if (!password.isNullOrEmpty()) body.put("password", password)
        val response = VpnApiClient.requestWithRetry("绑定Google账号", BindGoogleAccountLambda(context, body))
        val json = VpnApiClient.parseJson(response)
        if (json.optBoolean("success", false)) {
            val googleJson = json.optJSONObject("google")
            // bound defaults to true when the reply omits it; boundAt and hasPassword are fixed
            // values, not read from the reply.
            VpnApiClient.GoogleBindStatus(
                bound = json.optBoolean("bound", true),
                emailMasked = googleJson?.optString("email_masked", "") ?: "",
                boundAt = 0L,
                hasPassword = true
            ).let { Result.success(it) }
        } else {
            val error = json.optString("error", "绑定失败")
            // The logged code falls back to the error text when the reply has no code field.
            val errCode = json.optString("code", error)
            ErrorReporter.logApiFailure(context, "/api/user/google/bind", errCode)
            Result.failure(Exception(error))
        }
    } catch (e: Exception) {
        ErrorReporter.logApiFailure(context, "/api/user/google/bind", e.message ?: "Unknown error")
        // Only an ApiException with a non-empty code is rewrapped as CodedException, which keeps
        // that code; other exceptions pass through unchanged.
        val code = (e as? ApiException)?.code ?: ""
        val ex: Exception = if (code.isNotEmpty()) {
            CodedException(e.message ?: "绑定失败", code)
        } else e
        Result.failure(ex)
    }
}
