/*
 * Wraps an unauthenticated POST of the given JSON to the register endpoint as a no-argument
 * function that returns the response text.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

internal class RegisterRequest(
    private val context: Context,
    private val json: JSONObject
) : () -> String {
    override fun invoke(): String {
        return VpnApiClient.postJsonNoAuth(
            context,
            VpnApiClient.baseUrl + "/api/user/register",
            json
        )
    }
}
