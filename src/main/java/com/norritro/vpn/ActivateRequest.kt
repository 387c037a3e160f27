/*
 * Wraps a POST of the given JSON to the activate endpoint as a repeatable call for
 * ApiHelper.requestWithRetry.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

class ActivateRequest(private val context: Context, private val json: JSONObject) : () -> String {
        override fun invoke(): String {
            val url = "${ApiHelper.baseUrl}/api/user/activate"
            return ApiHelper.postJson(context, url, json)
        }
    }
