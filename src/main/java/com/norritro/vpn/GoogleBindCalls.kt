package com.norritro.vpn

import android.content.Context
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.common.api.Scope
import org.json.JSONArray
import org.json.JSONObject

// The Google calls of the profile's account dialog, on VpnApiClient.

/**
 * E-mail and profile scopes with offline access for the web client, so that the authorization
 * carries a server auth code; null when the request can't be built (e.g. a blank client id).
 */
fun VpnApiClient.buildGoogleAuthCodeRequest(context: Context, webClientId: String): AuthorizationRequest? = try {
    AuthorizationRequest.builder()
        .setRequestedScopes(listOf(Scope("email"), Scope("profile"), Scope("openid")))
        .requestOfflineAccess(webClientId)
        .build()
} catch (e: Exception) {
    null
}

/** Binds the Google account of a server auth code: the bind endpoint with the code and its scopes. */
suspend fun VpnApiClient.bindGoogleAuthCode(
    context: Context,
    serverAuthCode: String?,
    grantedScopes: List<String>,
): VpnApiClient.GoogleBindResponse {
    val outcome = runCatching {
        if (loadUid(context) == null) throw Exception("未登录")
        val body = JSONObject()
            .put("serverAuthCode", serverAuthCode.orEmpty())
            .put("grantedScopes", JSONArray(grantedScopes))
        val json = parseJson(requestWithRetry("绑定Google账号", BindGoogleAccountLambda(context, body)))
        if (!json.optBoolean("success", false)) throw Exception(json.optString("error", "绑定失败"))
    }
    return googleBindResponse(context, outcome, boundOnSuccess = true)
}

/** Unbinds Google (unbindGoogle); the password goes along when the account has one. */
suspend fun VpnApiClient.unbindGoogleWithPassword(context: Context, password: String?): VpnApiClient.GoogleBindResponse =
    googleBindResponse(context, unbindGoogle(context, password), boundOnSuccess = false)

/**
 * The result named by the failure's code (401 is UNAUTHORIZED), and the status read back from the
 * backend; if that read fails, the status the outcome implies.
 */
private suspend fun googleBindResponse(context: Context, outcome: Result<*>, boundOnSuccess: Boolean): VpnApiClient.GoogleBindResponse {
    val error = outcome.exceptionOrNull()
    val result = when {
        error == null -> VpnApiClient.GoogleBindResult.SUCCESS
        error is ServerException && error.code == 401 -> VpnApiClient.GoogleBindResult.UNAUTHORIZED
        error is CodedException -> VpnApiClient.GoogleBindResult.entries.find { it.name == error.code }
            ?: VpnApiClient.GoogleBindResult.FAILED
        else -> VpnApiClient.GoogleBindResult.FAILED
    }
    val bound = (result == VpnApiClient.GoogleBindResult.SUCCESS) == boundOnSuccess
    val status = VpnApiClient.getGoogleBindStatus(context) ?: VpnApiClient.GoogleBindStatus(bound, "", 0L, true)
    return VpnApiClient.GoogleBindResponse(status, result)
}
