/*
 * Asks the server to unbind the Google account, sending a password only when one is given, and
 * maps the outcome to a Result.
 */
package com.norritro.vpn

import android.content.Context

import org.json.JSONObject

/**
 * 执行解绑 Google 账号的网络请求。
 */
suspend fun unbindGoogle(context: Context, password: String?): Result<Unit> {
	return try {
		// Returning here skips the catch block, so this case is not reported to ErrorReporter.
		if (VpnApiClient.loadUid(context) == null) return Result.failure(Exception("未登录"))
		
		val requestBody = JSONObject().apply {
			if (!password.isNullOrEmpty()) {
				put("password", password)
			}
		}
		
		val rawBody = VpnApiClient.requestWithRetry("解绑Google账号", GoogleUnbindRequest(context, requestBody))
		val jsonResponse = VpnApiClient.parseJson(rawBody)
		
		if (jsonResponse.optBoolean("success", false)) {
			Result.success(Unit)
		} else {
			val errorMsg = jsonResponse.optString("error", "解绑失败")
			// Without a "code" field, the error text is logged instead; for example,
			// {"success":false,"error":"x"} logs "x".
			val code = jsonResponse.optString("code", errorMsg)
			ErrorReporter.logApiFailure(context, "/api/user/google/unbind", code)
			Result.failure(Exception(errorMsg))
		}
		
	} catch (e: Exception) {
		val errorMsg = e.message ?: "Unknown error"
		ErrorReporter.logApiFailure(context, "/api/user/google/unbind", errorMsg)
		// Only an ApiException with a non-empty code becomes a CodedException; other exceptions
		// pass through as they are.
		val code = (e as? ApiException)?.code.orEmpty()
		Result.failure(
			if (code.isNotEmpty()) {
				CodedException(e.message ?: "解绑失败", code)
			} else {
				e
			}
		)
	}
}
