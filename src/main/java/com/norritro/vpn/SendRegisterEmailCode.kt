/*
 * Requests a registration email code by sending the email and any non-empty captcha fields with
 * retries, wrapping the parsed reply or any exception in a Result.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

internal suspend fun sendRegisterEmailCode(
    email: String,
    captchaId: String?,
    captchaCode: String?,
    context: Context
): Result<VpnApiClient.EmailCodeResult> {
    return try {
        val body = JSONObject()
        body.put("email", email)
        if (!captchaId.isNullOrEmpty()) body.put("captchaId", captchaId)
        if (!captchaCode.isNullOrEmpty()) body.put("captchaCode", captchaCode)
        val response = VpnApiClient.requestWithRetry("发送注册邮箱验证码", RegisterEmailCodeLambda(context, body))
        val json = VpnApiClient.parseJson(response)
        // Missing fields read as sent=false and an empty message, so such a reply still counts as
        // success.
        VpnApiClient.EmailCodeResult(
            sent = json.optBoolean("sent", false),
            message = json.optString("message", "")
        ).let { Result.success(it) }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
