package com.norritro.vpn

import android.content.Context

/**
 * The cached server list under the name NodeFragment reads it by: ConfigManager's servers, with the
 * application context set first so the cache can be loaded from prefs.
 */
object RemoteConfigFetcher {
    suspend fun getCachedServers(context: Context): List<ServerConfig> {
        ConfigManager.initContext(context)
        return ConfigManager.getAllServers()
    }
}
