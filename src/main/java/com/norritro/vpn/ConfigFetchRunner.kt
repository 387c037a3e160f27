/*
 * Runs the config fetch while holding ConfigManager's fetch mutex, so concurrent callers fetch one
 * at a time.
 */
package com.norritro.vpn

import android.content.Context
import kotlinx.coroutines.sync.withLock

private suspend fun ConfigFetchRunner(
    context: Context,
    forceRefresh: Boolean
): Result<RemoteConfig> {
    return ConfigManager.fetchMutex.withLock {
        ConfigManager.fetchConfigLocked(context, forceRefresh)
    }
}
