/*
 * Packages a Google unbind POST of the given JSON, sent via postJson, as a function returning the
 * response text.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class GoogleUnbindRequest(
    private val context: Context,
    private val json: JSONObject
) : () -> String {
    override fun invoke() = VpnApiClient.postJson(
        context,
        VpnApiClient.getBaseUrl() + "/api/user/google/unbind",
        json
    )
}
