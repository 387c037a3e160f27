package com.norritro.vpn

import android.content.Context

/** Google 状态查询请求 */
class GoogleStatusRequest(private val context: Context) : () -> Any? {
    override fun invoke(): Any? {
        // Returns whatever VpnApiClient.get gives for the status endpoint, typed as Any?.
        return VpnApiClient.get(VpnApiClient.baseUrl + "/api/user/google/status", context)
    }
}
