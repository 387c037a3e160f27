/*
 * Wraps a GET of the captcha endpoint as a no-argument function that returns the response text, so
 * callers can run it later.
 */
package com.norritro.vpn

import android.content.Context

internal class CaptchaFetcher(
    private val context: Context
) : () -> String {
    override fun invoke(): String {
        return VpnApiClient.request(
            context,
            VpnApiClient.baseUrl + "/api/captcha",
            "GET",
            null,
            "application/json",
            5000,
            8000
        )
    }
}
