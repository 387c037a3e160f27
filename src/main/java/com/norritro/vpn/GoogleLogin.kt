/*
 * Signs in with a Google ID token by posting it with the device ID and platform fields to the
 * google-login endpoint through requestWithRetry. A response with both uid and token non-empty
 * persists uid, expiry, JWT, an optional device token and a display name, then yields a
 * GoogleLoginResult. A response missing either field, or any thrown exception, is logged as an API
 * failure and returned as Result.failure.
 */
package com.norritro.vpn

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject

/**
 * Google 登录
 *
 * @param deviceName 可选，设备显示名
 */
internal suspend fun VpnApiClient.googleLogin(
    context: Context,
    idToken: String,
    deviceName: String? = null
): Result<VpnApiClient.GoogleLoginResult> {
    return try {
        val deviceId = VpnApiClient.getOrCreateDeviceId(context)
        val body = JSONObject().apply {
            put("idToken", idToken)
            put("deviceId", deviceId)
            put("platform", "android")
            put("appVersion", "4.3.2")
            // deviceName is sent only when it is neither null nor empty.
            if (!deviceName.isNullOrEmpty()) put("deviceName", deviceName)
        }

        // The body is built once outside the lambda, so each invocation of the lambda posts the
        // same JSON.
        val response = VpnApiClient.requestWithRetry("Google登录", GoogleLoginAction@{
            VpnApiClient.postRequest(
                context,
                "/api/user/google-login", body
            )
        })
        val json = VpnApiClient.parseJson(response)

        val uid = json.optString("uid", "")
        val token = json.optString("token", "")
        // Both fields are required: a uid with an empty token falls to the failure branch and
        // nothing is persisted.
        if (uid.isNotEmpty() && token.isNotEmpty()) {
            // A missing expire_at is stored and returned as 0.
            val expireAt = json.optLong("expire_at", 0)
            VpnApiClient.persistUidAndExpiry(context, uid, expireAt)
            VpnApiClient.saveJwtToken(context, token)

            // 持久化服务端颁发的设备 token（为空时不保存）
            json.optString("device_token", "").ifEmpty { null }
                ?.let { VpnApiClient.saveDeviceToken(context, it) }

            // 保存用户名（脱敏邮箱作为显示名，缺失时用 UID）
            val google = json.optJSONObject("google")
            // No google object or no email_masked gives an empty string, and the next line then
            // uses uid as the display name.
            val emailMasked = google?.optString("email_masked", "") ?: ""
            VpnApiClient.saveUsername(context, emailMasked.ifEmpty { uid })

            // 设置 Crashlytics 用户 ID
            if (ErrorReporter.enabled) {
                // Crashlytics errors are swallowed so a reporting problem cannot turn a completed
                // login into a failure.
                try {
                    FirebaseCrashlytics.getInstance().setUserId(uid)
                } catch (_: Exception) {
                }
            }
            ErrorReporter.log("Google登录成功", LogLevel.INFO)

            Result.success(
                VpnApiClient.GoogleLoginResult(
                    uid = uid,
                    isNewUser = json.optBoolean("is_new_user", false),
                    expireAt = json.optLong("expire_at", 0),
                    emailMasked = emailMasked
                )
            )
        } else {
            val errorMsg = json.optString("error", "登录失败")
            // An absent code defaults to the error message.
            val errorCode = json.optString("code", errorMsg)
            ErrorReporter.logApiFailure(
                context,
                "/api/user/google-login",
                errorCode
            )
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        ErrorReporter.logApiFailure(
            context,
            "/api/user/google-login",
            e.message ?: "Unknown error"
        )
        // Only an ApiException with a non-empty code is rewrapped as CodedException, keeping that
        // code; every other exception is returned unchanged.
        val code = (e as? ApiException)?.code.orEmpty()
        if (code.isNotEmpty()) {
            Result.failure(CodedException(e.message ?: "登录失败", code))
        } else {
            Result.failure(e)
        }
    }
}
