/*
 * When invoked, posts the given JSON to the token refresh endpoint without authorization and
 * returns the response text.
 */
package com.norritro.vpn

import android.content.Context

import org.json.JSONObject

/**
 * Token 刷新请求构建
 */
class TokenRefreshRequest(
    private val context: Context,
    private val json: JSONObject
) : () -> String {

    override fun invoke(): String {
        val url = VpnApiClient.getBaseUrl() + "/api/user/token/refresh"
        return VpnApiClient.postJsonNoAuth(context, url, json)
    }
}
