package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class RegisterEmailCodeLambda(
    private val context: Context,
    private val json: JSONObject,
) : () -> Any? {
    /**
     * Posts through postJsonWithoutToken, unlike the bind call's postJsonForApi.
     */
    override fun invoke(): Any? = VpnApiClient.postJsonWithoutToken(
        context,
        VpnApiClient.baseUrl + "/api/user/account-register/email-code",
        json,
    )
}
