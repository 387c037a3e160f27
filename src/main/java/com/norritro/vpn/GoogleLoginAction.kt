/*
 * Callable that posts the given JSON to the Google login endpoint with postJsonNoAuth, returning
 * the client's raw result.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class GoogleLoginAction(private val context: Context, private val json: JSONObject) : () -> Any? {
    override fun invoke(): Any? {
        return VpnApiClient.postJsonNoAuth(context, VpnApiClient.getBaseUrl() + "/api/user/google-login", json)
    }
}
