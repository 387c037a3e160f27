package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class BindGoogleAccountLambda(
    private val context: Context,
    private val json: JSONObject,
) : () -> Any? {
    /**
     * Posts through postJson, unlike the register call's postJsonNoAuth.
     */
    override fun invoke(): Any? = VpnApiClient.postJson(
        context,
        VpnApiClient.baseUrl + "/api/user/google/bind",
        json,
    )
}
