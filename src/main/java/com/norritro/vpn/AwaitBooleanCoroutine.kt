/*
 * Runs a ClashMetaBridge connectivity check on the IO dispatcher and waits for it to finish.
 */
package com.norritro.vpn

import kotlinx.coroutines.withContext

/** 在 IO 线程执行检查，结果不使用 */
private class AwaitBooleanCoroutine {
    suspend fun run() {
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            ClashMetaBridge.connectivityCheck(2)
        }
    }
}

/** The connectivity check: up to [tries] probes of connectivityCheckCoroutine, true on the first success. */
private object ClashMetaBridge {
    suspend fun connectivityCheck(tries: Int): Boolean {
        repeat(tries) { if (connectivityCheckCoroutine()) return true }
        return false
    }
}
