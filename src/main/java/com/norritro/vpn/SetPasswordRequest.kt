/*
 * Deferred call that posts the given JSON to the set-password endpoint and returns postJson's
 * result.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class SetPasswordRequest(private val context: Context, private val json: JSONObject) : () -> Any? {
    override fun invoke(): Any? {
        val url = VpnApiClient.getBaseUrl() + "/api/user/set-password"
        return VpnApiClient.postJson(context, url, json)
    }
}
