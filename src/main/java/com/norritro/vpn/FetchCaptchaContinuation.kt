/*
 * Fetches a captcha for the API client and wraps its id and image in a Result. Thrown errors are
 * logged, tagged and recorded through ErrorReporter before being returned as failures.
 */
package com.norritro.vpn

import android.content.Context

suspend fun VpnApiClient.fetchCaptcha(context: Context): Result<VpnApiClient.CaptchaInfo> = try {
    val response = requestWithRetry("获取验证码", CaptchaFetcher(context))

    val json = parseJson(response)
    val captchaId = json.optString("captchaId", "")
    val base64Image = json.optString("base64Image", "")

    // A response missing either field fails without reaching ErrorReporter.
    if (captchaId.isNotEmpty() && base64Image.isNotEmpty()) {
        Result.success(VpnApiClient.CaptchaInfo(captchaId, base64Image))
    } else {
        Result.failure(Exception("获取验证码失败"))
    }
} catch (e: Exception) {
    ErrorReporter.logApiFailure(context, "/api/captcha", e.message ?: "Unknown error")
    ErrorReporter.setKey("captcha_failure_reason", e.message ?: "")
    ErrorReporter.recordError(e, context)
    Result.failure(e)
}
