/*
 * Asks the server to unbind this device. A stored uid is required, and the device ID is posted
 * through requestWithRetry with UnbindDeviceAction. The JSON success flag becomes Result.success;
 * otherwise the result is a failure with the server's message, and exceptions are returned as
 * failures.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

/**
 * 用当前设备 ID 向服务器请求解绑（需已登录）
 */
internal suspend fun VpnApiClient.unbindDevice(context: Context): Result<Unit> {
    return try {
        // The uid value itself is not used; a null uid returns the not-logged-in failure before
        // any request is made.
        VpnApiClient.loadUid(context)
            ?: return Result.failure(Exception("未登录"))
        val deviceId = VpnApiClient.getOrCreateDeviceId(context)
        val body = JSONObject().apply { put("deviceId", deviceId) }
        val response = VpnApiClient.requestWithRetry("解绑设备", UnbindDeviceAction(context, body))
        val json = VpnApiClient.parseJson(response)
        if (json.optBoolean("success", false)) {
            VpnApiClient.loadUid(context)
            Result.success(Unit)
        } else {
            // error takes precedence over message, with a fixed fallback when neither is present.
            val errorMsg = json.optString(
                "error",
                json.optString("message", "解绑失败，请稍后重试")
            )
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
