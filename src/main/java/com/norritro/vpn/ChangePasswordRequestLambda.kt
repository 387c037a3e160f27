package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

/**
 * Authenticated POST of {"oldPassword", "newPassword"} to the change-password endpoint.
 */
class ChangePasswordRequestLambda(
    private val context: Context,
    private val json: JSONObject
) : () -> String {
    override fun invoke(): String =
        VpnApiClient.postJson(context, VpnApiClient.getBaseUrl() + "/api/user/change-password", json)
}
