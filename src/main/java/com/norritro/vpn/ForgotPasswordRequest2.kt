/*
 * Repeatable unauthenticated POST of the given JSON to the forgot-password request endpoint,
 * returning VpnApiClient's String result.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class ForgotPasswordRequest2(private val context: Context, private val json: JSONObject) : () -> String {
        override fun invoke(): String =
            VpnApiClient.postJsonNoAuth(context, "${VpnApiClient.baseUrl}/api/user/forgot-password/request", json)
    }
