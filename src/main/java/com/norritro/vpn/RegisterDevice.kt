/*
 * Registers this device with the server unless a uid is already stored, in which case that uid is
 * returned without a request.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

suspend fun VpnApiClient.registerDevice(context: Context, password: String, deviceName: String?): Result<String> = try {
    // 已有 uid 则跳过注册
    val existingUid = loadUid(context)
    if (existingUid != null) {
        Result.success(existingUid)
    } else {
        // The body carries the device id, the password, an optional name and any previously saved
        // device token.
        val deviceId = getOrCreateDeviceId(context)
        val body = JSONObject().apply {
            put("deviceId", deviceId)
            put("password", password)
            if (deviceName != null) put("deviceName", deviceName)
            // 携带已保存的 deviceToken
            val existingToken = context.getSharedPreferences("vpn_user", Context.MODE_PRIVATE).getString("device_token", null)
            if (existingToken != null) {
                put("deviceToken", existingToken)
            }
        }

        val response = requestWithRetry("注册", RegisterRequest(context, body))
        val json = parseJson(response)
        val uid = json.optString("uid", "")
        // A missing expireAt is saved as 0.
        val expireAt = json.optLong("expireAt", 0L)

        // Only a non-empty uid counts as success. The JWT and a new device token are saved only
        // when the response includes them.
        if (uid.isNotEmpty()) {
            persistUidAndExpiry(context, uid, expireAt)
            val token = json.optString("token", "")
            if (token.isNotEmpty()) saveJwtToken(context, token)
            // 保存服务端返回的 deviceToken
            val returnedToken = json.optString("deviceToken", "")
            if (returnedToken.isNotEmpty()) saveDeviceToken(context, returnedToken)
            Result.success(uid)
        } else {
            // The server's error text is used when present.
            Result.failure(Exception(json.optString("error", "注册失败")))
        }
    }
} catch (e: Exception) {
    Result.failure(e)
}
