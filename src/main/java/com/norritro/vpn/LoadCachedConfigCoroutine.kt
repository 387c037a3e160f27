package com.norritro.vpn

import android.content.Context

import org.json.JSONObject

internal class LoadCachedConfigCoroutine : SuspendBlock {
    override suspend fun invoke() {
        // Load the cached config from SharedPreferences
        try {
            val prefs = ConfigManager.appContext.getSharedPreferences("vpn_config", Context.MODE_PRIVATE)
            // Ignore the cache unless its uid check passes.
            if (!ConfigManager.isCacheUidValid(ConfigManager.appContext, prefs)) return

            val cachedJson = ConfigManager.loadCachedConfigJson(prefs)
            if (cachedJson != null) {
                ConfigManager.cachedConfig = ConfigManager.parseConfig(JSONObject(cachedJson))
                ConfigManager.cachedConfigUid = VpnApiClient.loadUid(ConfigManager.appContext)
                // 标记为缓存，非服务端新拉取的数据
                ConfigManager.configFreshFromServer = false
            }
        } catch (e: Exception) {
            // If parsing fails, just don't set cachedConfig
        }
    }
}
