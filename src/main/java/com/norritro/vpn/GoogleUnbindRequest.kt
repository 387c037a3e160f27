package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class GoogleUnbindRequest(
    private val context: Context,
    private val json: JSONObject
) : () -> String {
    override fun invoke() = ApiHelper.postJson(
        context,
        ApiHelper.getBaseUrl() + "/api/user/google/unbind",
        json
    )
}
