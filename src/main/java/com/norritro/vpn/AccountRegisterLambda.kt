/*
 * Wraps the registration POST as a no-argument function that the retry helper can call again,
 * resending the same JSON without auth.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class AccountRegisterLambda(
    private val context: Context,
    private val json: JSONObject
) : () -> String {
    override fun invoke(): String {
        return VpnApiClient.postJsonNoAuth(
            context,
            "${VpnApiClient.getBaseUrl()}/api/user/account-register",
            json
        )
    }
}
