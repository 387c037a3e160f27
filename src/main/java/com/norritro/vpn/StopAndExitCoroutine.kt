/*
 * Stops the VPN on the IO dispatcher and waits for the stop to finish before ending the service.
 */
package com.norritro.vpn

/**
 * 在 IO 线程停止 VPN 后退出服务。
 * 如果需要杀进程（账号切换），额外执行 Process.killProcess。
 */
internal class StopAndExitCoroutine(
    private val accountSwitchStop: Boolean,
    private val service: MyVpnService,
) {
    suspend fun run() {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            StopVpnCoroutine(service).run()
        }
        if (accountSwitchStop) {
            // killProcess ends this process, so stopSelf is reached only when accountSwitchStop is
            // false.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        service.stopSelf()
    }
}
