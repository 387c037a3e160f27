/*
 * Sends the account login request and turns its JSON reply into a Result holding the uid. The body
 * carries the credentials, the device id from getOrCreateDeviceId and the captcha fields when
 * present; requestWithRetry sends it and parseJson decodes the reply. A non-empty uid counts as
 * success and leads to storing the uid, expiry, tokens and username. Anything else, including
 * thrown exceptions, is logged through ErrorReporter and returned as a failure.
 */
package com.norritro.vpn

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject

/**
 * Returns the uid on success. Every failure is reported to ErrorReporter before it is returned.
 */
internal suspend fun VpnApiClient.accountLogin(
  context: Context,
  username: String,
  password: String,
  captchaId: String?,
  captchaCode: String?,
): Result<String> = try {
  val deviceId = VpnApiClient.getOrCreateDeviceId(context)

  val requestBody = JSONObject().apply {
    put("username", username)
    put("password", password)
    put("deviceId", deviceId)

    // Null or empty captcha values are left out of the body entirely rather than sent as empty
    // strings.
    if (!captchaId.isNullOrEmpty()) {
      put("captchaId", captchaId)
    }
    if (!captchaCode.isNullOrEmpty()) {
      put("captchaCode", captchaCode)
    }
  }

  val responseBody = VpnApiClient.requestWithRetry(
    "账号登录",
    AccountLoginCall(context, requestBody),
  )
  val json = VpnApiClient.parseJson(responseBody)
  val uid = json.optString("uid", "")
  val expireAt = json.optLong("expireAt", 0L)
  val token = json.optString("token", "")

  // Success is decided by uid alone. A missing expireAt is stored as 0, and a missing token or
  // deviceToken means the matching save call is skipped.
  if (uid.isNotEmpty()) {
    VpnApiClient.persistUidAndExpiry(context, uid, expireAt)
    if (token.isNotEmpty()) {
      VpnApiClient.saveJwtToken(context, token)
    }
    val deviceToken = json.optString("deviceToken", "")
    if (deviceToken.isNotEmpty()) {
      VpnApiClient.saveDeviceToken(context, deviceToken)
    }
    VpnApiClient.saveUsername(context, username)
    // Crashlytics is skipped when reporting is disabled, and any exception from it is swallowed so
    // it cannot turn a successful login into a failure.
    if (ErrorReporter.enabled) {
      try {
        FirebaseCrashlytics.getInstance().setUserId(uid)
      } catch (e: Exception) {
      }
    }
    ErrorReporter.log("用户登录成功: uid=$uid", LogLevel.INFO)
    Result.success(uid)
  } else {
    // Without a uid, the server's error text becomes the exception message, with a default
    // login-failure text when that field is absent.
    val error = json.optString("error", "登录失败")
    ErrorReporter.logApiFailure(context, "/api/user/account-login", error)
    ErrorReporter.setKey("login_failure_reason", error)
    ErrorReporter.recordError(IllegalStateException("登录失败: $error"), context)
    Result.failure(Exception(error))
  }
} catch (e: Exception) {
  // Network, retry and parse exceptions land here and are returned unchanged after logging.
  ErrorReporter.logApiFailure(
    context,
    "/api/user/account-login",
    e.message ?: "Unknown error",
  )
  ErrorReporter.recordError(e, context)
  Result.failure(e)
}
