/*
 * Repeatable GET of the user config endpoint through VpnApiClient, using the given context.
 */
package com.norritro.vpn

import android.content.Context

class FetchConfigRequest(private val context: Context) : () -> String {
        override fun invoke(): String = VpnApiClient.get("${VpnApiClient.baseUrl}/api/user/config", context)
    }
