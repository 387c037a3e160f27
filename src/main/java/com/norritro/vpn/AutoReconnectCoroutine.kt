/*
 * Performs one delayed auto-reconnect attempt. After waiting, it checks for a network with
 * internet capability, reads the last server id from preferences, and reruns setup under the
 * reconnect mutex on the IO dispatcher. Every exit path clears isAutoReconnecting, so a later
 * attempt can start.
 */
package com.norritro.vpn

import android.content.Context
import android.net.NetworkCapabilities
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

/** AutoReconnect 协程延迟后调用 */
internal class AutoReconnectCoroutine(
    private val delayMs: Long,
    private val service: MyVpnService,
) {
    suspend fun run() {
        delay(delayMs.milliseconds)

        // 检查网络是否已恢复，未恢复则不重连
        try {
            val cm = service.connectivityManager
            val activeNetwork = cm.activeNetwork
            val caps = if (activeNetwork != null) cm.getNetworkCapabilities(activeNetwork) else null
            // No active network, missing capabilities or no INTERNET capability all end the
            // attempt without touching the VPN.
            if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                service.isAutoReconnecting = false
                return
            }
        } catch (e: Exception) {
            // A failing connectivity query is treated the same as having no network.
            service.isAutoReconnecting = false
            return
        }

        // 自动重连使用上次保存的 serverId
        val prefs = service.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
        // The -1 default means nothing was saved yet, and ids of 0 or below are skipped.
        val lastServerId = prefs.getInt("last_server_id", -1)
        if (lastServerId <= 0) {
            service.isAutoReconnecting = false
            return  // 没有已知服务器，静默跳过（等用户手动点击连接）
        }
        try {
            // withLock 确保 reconnectMutex 被正确释放
            service.reconnectMutex.withLock {
                // 在 IO 线程上执行 setupVpn
                withContext(kotlinx.coroutines.Dispatchers.IO) {
                    RetrySetupCoroutine(service, lastServerId).run()
                }
            }
        } catch (e: Exception) {
            // 重连失败，忽略
        } finally {
            // 异常路径也重置 isAutoReconnecting 标志
            service.isAutoReconnecting = false
        }
    }
}
