/*
 * Registers a new account by posting the form fields and the device id as JSON through the
 * retrying request helper, then reads the reply. A non-empty uid marks success: the uid, expiry,
 * any tokens and the username are then stored and the uid is returned. Any thrown exception, and
 * any reply without a uid, comes back as a failed Result.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

internal suspend fun VpnApiClient.registerAccount(
    context: Context,
    username: String,
    password: String,
    email: String,
    emailCode: String,
    captchaId: String?,
    captchaCode: String?
): Result<String> {
    return try {
        val deviceId = VpnApiClient.getOrCreateDeviceId(context)
        val json = JSONObject().apply {
            put("username", username)
            put("password", password)
            put("email", email)
            put("emailCode", emailCode)
            put("deviceId", deviceId)
            // Captcha fields are left out of the body when they are null or empty.
            if (!captchaId.isNullOrEmpty()) put("captchaId", captchaId)
            if (!captchaCode.isNullOrEmpty()) put("captchaCode", captchaCode)
        }
        val responseBody = VpnApiClient.requestWithRetry("账号注册", AccountRegisterLambda(context, json))
        val response = VpnApiClient.parseJson(responseBody)
        val uid = response.optString("uid", "")
        val expireAt = response.optLong("expireAt", 0)
        val jwtToken = response.optString("token", "")
        val deviceToken = response.optString("deviceToken", "").takeIf { it.isNotEmpty() }

        // Success depends on uid alone, so a reply that has no expireAt still succeeds and stores
        // 0 as the expiry.
        if (uid.isNotEmpty()) {
            VpnApiClient.persistUidAndExpiry(context, uid, expireAt)
            if (jwtToken.isNotEmpty()) {
                VpnApiClient.saveJwtToken(context, jwtToken)
            }
            deviceToken?.let { VpnApiClient.saveDeviceToken(context, it) }
            VpnApiClient.saveUsername(context, username)
            Result.success(uid)
        } else {
            val error = response.optString("error", "注册失败")
            Result.failure(Exception(error))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
