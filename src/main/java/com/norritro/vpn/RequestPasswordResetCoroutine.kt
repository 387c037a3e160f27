/*
 * Builds a JSON body with the username and any captcha fields and sends it through
 * requestWithRetry as a ForgotPasswordRequest. It maps the reply's "sent" and "message" into a
 * PasswordResetResult. Any exception along the way is returned as Result.failure.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

/** requestPasswordReset — 申请重置密码验证码 */
suspend fun requestPasswordReset(
    username: String,
    captchaId: String?,
    captchaCode: String?,
    context: Context
): Result<VpnApiClient.PasswordResetResult> {
    return try {
        val json = JSONObject().apply {
            put("username", username)
            // A null or empty captcha value leaves its key out of the body entirely.
            if (!captchaId.isNullOrEmpty()) put("captchaId", captchaId)
            if (!captchaCode.isNullOrEmpty()) put("captchaCode", captchaCode)
        }
        val resp = VpnApiClient.requestWithRetry("申请重置验证码",
            ForgotPasswordRequest(context, json))
        val result = VpnApiClient.parseJson(resp)
        // A missing "sent" reads as false and a missing "message" as an empty string.
        val sent = result.optBoolean("sent", false)
        val message = result.optString("message", "")
        Result.success(VpnApiClient.PasswordResetResult(sent, message))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
