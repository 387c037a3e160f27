/*
 * Wraps the POST to the account-register email-code endpoint as a no-argument function, and
 * returns whatever postJsonNoAuth returns.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class RegisterEmailCodeLambda(
    private val context: Context,
    private val json: JSONObject,
) : () -> Any? {
    /**
     * Posts through postJsonNoAuth, unlike the bind call's postJson.
     */
    override fun invoke(): Any? = VpnApiClient.postJsonNoAuth(
        context,
        VpnApiClient.baseUrl + "/api/user/account-register/email-code",
        json,
    )
}
