/*
 * Loads the remote config for ConfigManager, preferring a fresh server copy and otherwise falling
 * back to the in-memory config and then the on-disk cache. A device uid is registered first if
 * none is stored. A server success is decrypted, parsed and saved together with its owner uid, and
 * returns early from inside the onSuccess lambda. Other outcomes fall through to the cache checks,
 * which only use data whose stored uid is still valid.
 */
package com.norritro.vpn

import android.content.Context
import org.json.JSONObject
import java.util.UUID

private suspend fun ConfigManager.fetchConfigInternal(
    context: Context,
    forceRefresh: Boolean
): Result<RemoteConfig> {
    try {
        if (VpnApiClient.loadUid(context) == null) {
            // A new random UUID is passed as the second argument of registerDevice, which skips
            // the network when a uid already exists.
            val deviceId = UUID.randomUUID().toString()
            val registerResult = VpnApiClient.registerDevice(context, deviceId, null)
            if (registerResult.isFailure) {
                return Result.failure(registerResult.exceptionOrNull() ?: Exception("注册失败"))
            }
        }

        com.norritro.vpn.fetchConfig(context).onSuccess { encryptedData ->
            try {
                val json = AesGcmCipher.decrypt(encryptedData)
                val root = JSONObject(json)
                val hasNotifications = root.has("notifications")
                val hasApp = root.has("app")
                cachedConfig = parseConfig(root)
                configFreshFromServer = true
                serverExpired = false
                val notifyCount = cachedConfig?.notifications?.size ?: 0
                val prefs = context.getSharedPreferences("vpn_config", Context.MODE_PRIVATE)
                prefs.edit().apply {
                    val account = VpnApiClient.loadUid(context)
                    putString("config_cache", encryptedData)
                    putLong("last_fetch", System.currentTimeMillis())
                    // The stored uid ties this cache to the current account for the uid checks
                    // below.
                    putString("config_cache_uid", account)
                    cachedConfigUid = account
                    apply()
                }
                return Result.success(cachedConfig!!)
            } catch (e: Exception) {
                // 解密或解析失败时回退到本地缓存
            }
        }.onFailure { error ->
            if (error is BanException) return Result.failure(error)
            // A 403 or a member-expired message only flags the config as expired, and the cache
            // fallback still runs.
            if (error is ServerException && error.code == 403) {
                serverExpired = true
            } else if (isMemberExpiredError(error.message)) {
                serverExpired = true
            }
        }

        val prefs = context.getSharedPreferences("vpn_config", Context.MODE_PRIVATE)
        val lastFetch = prefs.getLong("last_fetch", 0)
        val now = System.currentTimeMillis()

        // 缓存有效期 10 分钟
        if (!forceRefresh && cachedConfig != null && isCacheUidValid(context, prefs) && now - lastFetch < 600000L) {
            // With no recorded fetch, lastFetch is 0, so the age exceeds 600000 ms and this
            // shortcut is skipped. Because a server success has already returned, this point is
            // reached only after a failed or unreadable fetch.
            return Result.success(cachedConfig!!)
        }

        if (cachedConfig != null && !isCacheUidValid(context, prefs)) {
            cachedConfig = null
            configFreshFromServer = false
        }

        val cachedJson = if (isCacheUidValid(context, prefs)) loadCachedConfigJson(prefs) else null
        if (cachedJson != null) {
            try {
                val json = JSONObject(cachedJson)
                cachedConfig = parseConfig(json)
                cachedConfigUid = VpnApiClient.loadUid(context)
                configFreshFromServer = false
                return Result.success(cachedConfig!!)
            } catch (e: Exception) {
                // 本地缓存无法解析时忽略
            }
        }

        // Disk data left under another uid is discarded.
        if (prefs.getString("config_cache", null) != null && !isCacheUidValid(context, prefs)) {
            invalidate(context)
        }
        return Result.failure(Exception("无法获取配置，请检查网络连接"))
    } catch (e: Exception) {
        return Result.failure(e)
    }
}
