/*
 * Callable that posts the given JSON to the unbind-device endpoint through postJson, which is a
 * different call from the login action's postJsonNoAuth, and returns its result.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class UnbindDeviceAction(private val context: Context, private val json: JSONObject) : () -> Any? {
    override fun invoke(): Any? {
        val url = VpnApiClient.getBaseUrl() + "/api/user/unbind-device"
        return VpnApiClient.postJson(context, url, json)
    }
}
