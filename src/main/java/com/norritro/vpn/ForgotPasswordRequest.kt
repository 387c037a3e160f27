/*
 * Packages an unauthenticated forgot-password POST of the given JSON as a function returning the
 * response text.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class ForgotPasswordRequest(
    private val context: Context,
    private val json: JSONObject
) : () -> String {
    override fun invoke() = VpnApiClient.postJsonNoAuth(
        context,
        VpnApiClient.getBaseUrl() + "/api/user/forgot-password",
        json
    )
}
