/*
 * Sends the old and new password and wraps the outcome in a Result. It is success(true) only when
 * the response has success true. Otherwise it is a failure with the server's error text or a
 * default message.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

suspend fun VpnApiClient.changePassword(
    context: Context,
    oldPassword: String,
    newPassword: String,
): Result<Boolean> = try {
    // With no stored uid this throws, and the catch below turns that into a failure.
    val uid = VpnApiClient.loadUid(context) ?: throw Exception("未登录")
    // 组装修改密码请求体
    val body =
        JSONObject().apply {
            put("oldPassword", oldPassword)
            put("newPassword", newPassword)
        }
    val response = VpnApiClient.requestWithRetry("修改密码", ChangePasswordRequestLambda(context, body))
    val data = VpnApiClient.parseJson(response)
    if (data.optBoolean("success", false)) {
        Result.success(true)
    } else {
        Result.failure(Exception(data.optString("error", "密码修改失败")))
    }
} catch (e: Exception) {
    Result.failure(e)
}
