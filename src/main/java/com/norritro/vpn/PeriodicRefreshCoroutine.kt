package com.norritro.vpn

import kotlinx.coroutines.CoroutineScope

/**
 * 以 6 小时（21600000 ms）为间隔参数触发远程同步，结果不处理。
 */
internal suspend fun periodicRefreshCoroutine(app: NorritroVpnApp) {
    // 6 h × 3,600,000 ms = 21,600,000 ms.
    RemoteHostsSync.syncIfDue(app, 21600000L)
}

/**
 * The same sync as a launch block, the form NorritroVpnApp.onCreate passes to appScope.launch.
 */
internal fun PeriodicRefreshCoroutine(app: NorritroVpnApp): suspend CoroutineScope.() -> Unit =
    { periodicRefreshCoroutine(app) }
