/*
 * Runs the VPN state observer for FirstFragment only while its view is at least STARTED.
 */
package com.norritro.vpn

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** collectWhileStarted — Fragment 中收集流仅在 STARTED 状态 */
suspend fun FirstFragment.collectWhileStarted() {
    // Restarts the block each time the view reaches STARTED and cancels it when the view falls
    // below. The call suspends until the view lifecycle is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        vpnStateObserverCoroutine(this@collectWhileStarted)
    }
}
