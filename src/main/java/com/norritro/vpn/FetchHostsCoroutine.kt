/*
 * GETs /api/hosts as plain text and returns it in a Result; any exception becomes a failure, and
 * null timeouts default to 5000 ms connect and 8000 ms read.
 */
package com.norritro.vpn

import android.content.Context

/** 拉取服务器端 hosts 内容（text/plain）。需在协程中调用。 */
internal suspend fun fetchHosts(context: Context, connectTimeoutMs: Int?, readTimeoutMs: Int?): Result<String> {
    return try {
        val url = VpnApiClient.baseUrl + "/api/hosts"
        Result.success(VpnApiClient.request(context, url, "GET", null, "text/plain", connectTimeoutMs ?: 5000, readTimeoutMs ?: 8000))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
