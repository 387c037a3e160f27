/*
 * Probes connectivity with one HTTPS GET to a fixed host, succeeding only on status 204; any
 * exception yields false.
 */
package com.norritro.vpn

import java.net.HttpURLConnection
import java.net.URL

internal suspend fun connectivityCheckCoroutine(): Boolean {
    return try {
        val conn = URL("https://cp.cloudflare.com").openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        conn.requestMethod = "GET"
        conn.connect()
        val code = conn.responseCode
        conn.disconnect()
        // Any other status counts as offline.
        code == 204
    } catch (e: Exception) {
        false
    }
}
