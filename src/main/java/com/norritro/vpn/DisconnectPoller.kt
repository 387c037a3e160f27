/*
 * Runs pollUntilDisconnect for one uid in a coroutine on the poller's own IO scope, passing the
 * poller itself so the service and callback are reachable.
 */
package com.norritro.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 按 uid 轮询断开状态，在独立的协程作用域中管理生命周期
 */
class DisconnectPoller(
    internal val service: MyVpnService,
    internal val onDisconnectRequested: (reason: String) -> Unit,
) {
    private var job: Job? = null

    // 独立协程作用域，SupervisorJob 保证子协程失败不会取消整个作用域
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun startPolling(uid: String) {
        // A start while a poll is still active is ignored, even for another uid.
        if (job?.isActive == true) {
            return
        }
        job = scope.launch {
            pollUntilDisconnect(this@DisconnectPoller, uid)
        }
    }

    fun stopPolling() {
        job?.cancel()
        job = null
        // Cancelling the scope means a later startPolling's launch never runs its body.
        scope.cancel()
    }

    companion object {
        private const val TAG = "DisconnectPoller"
    }
}
