/*
 * GETs the latest app-version path under the base URL, returning the result as a string.
 */
package com.norritro.vpn

import android.content.Context

import org.json.JSONObject

internal class FetchLatestVersionCall(
    private val context: Context,
) : SuspendBlock {
    override suspend fun invoke(): String = VpnApiClient.get(
        VpnApiClient.getBaseUrl() + "/api/app-version/latest", context,
    )
}
