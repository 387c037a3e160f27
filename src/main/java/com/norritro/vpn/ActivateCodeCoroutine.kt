/*
 * Redeems an activation code for the saved uid through ApiHelper's retrying request, then persists
 * and returns the new expiry on success.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject

suspend fun activateCode(context: Context, code: String): Result<Long> {
        return try {
            val uid = ApiHelper.loadUid(context)
                ?: return Result.failure(Exception("未登录"))
            val json = JSONObject().apply {
                put("uid", uid)
                put("code", code)
            }
            val resp = ApiHelper.requestWithRetry("激活", ActivateRequest(context, json))
            val data = ApiHelper.parseJson(resp)
            val expireAt = data.optLong("expireAt", 0)
            // A missing or non-positive expireAt counts as failure, carrying the server's error
            // text when present.
            if (expireAt > 0) {
                ApiHelper.persistUidAndExpiry(context, uid, expireAt)
                Result.success(expireAt)
            } else {
                val error = data.optString("error", "激活失败")
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
