/*
 * Sends the given JSON, with no auth, to the account-login path under the base URL and returns the
 * string result.
 */
package com.norritro.vpn

import android.content.Context

import org.json.JSONObject

internal class AccountLoginCall(
    private val context: Context,
    private val json: JSONObject,
) : SuspendBlock {
    override suspend fun invoke(): String = VpnApiClient.postJsonNoAuth(
        context, VpnApiClient.getBaseUrl() + "/api/user/account-login", json,
    )
}
