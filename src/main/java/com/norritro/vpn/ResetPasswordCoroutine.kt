/*
 * Sends a password reset with the username, reset code and new password, adding captcha fields
 * only when they are non-empty. It returns success(true) only when the response says so; otherwise
 * the server's error text, a default message or any thrown exception becomes a failure.
 */
package com.norritro.vpn

import android.content.Context

import org.json.JSONObject

/**
 * 执行重置密码的网络请求。
 */
suspend fun resetPassword(
	username: String,
	resetCode: String,
	newPassword: String,
	captchaId: String?,
	captchaCode: String?,
	context: Context
): Result<Boolean> {
	return try {
		val requestBody = JSONObject().apply {
			put("username", username)
			put("resetCode", resetCode)
			put("newPassword", newPassword)
			// 如果提供了图形验证码信息，添加到请求中
			if (!captchaId.isNullOrEmpty()) {
				put("captchaId", captchaId)
			}
			if (!captchaCode.isNullOrEmpty()) {
				put("captchaCode", captchaCode)
			}
		}
		val responseBody = VpnApiClient.requestWithRetry("找回密码", ForgotPasswordRequest(context, requestBody))
		val jsonResponse = VpnApiClient.parseJson(responseBody)
		
		// A response without "success" counts as a failure.
		if (jsonResponse.optBoolean("success", false)) {
			Result.success(true)
		} else {
			val errorMsg = jsonResponse.optString("error", "密码重置失败")
			Result.failure(Exception(errorMsg))
		}
	} catch (e: Exception) {
		Result.failure(e)
	}
}
