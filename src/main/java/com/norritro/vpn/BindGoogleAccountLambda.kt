package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class BindGoogleAccountLambda(
    private val context: Context,
    private val json: JSONObject,
) : () -> Any? {
    /**
     * Posts through postJsonForApi, unlike the register call's postJsonWithoutToken.
     */
    override fun invoke(): Any? = VpnApiClient.postJsonForApi(
        context,
        VpnApiClient.baseUrl + "/api/user/google/bind",
        json,
    )
}
