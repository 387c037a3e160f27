/*
 * A callable that, when invoked, GETs the unbind status for the user.
 */
package com.norritro.vpn

import android.content.Context

class UnbindStatusRequest(private val context: Context) : () -> Any? {
    override fun invoke() = VpnApiClient.get("${VpnApiClient.baseUrl}/api/user/unbind-status", context)
}
