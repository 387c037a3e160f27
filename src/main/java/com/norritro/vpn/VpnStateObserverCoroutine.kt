package com.norritro.vpn

/**
 * VPN State Observer Coroutine
 * Observes VPN state flow and updates UI accordingly
 */
suspend fun vpnStateObserverCoroutine(fragment: FirstFragment) {
    // Suspends while collecting, until the caller's coroutine is cancelled or the flow ends.
    VpnStateManager.state.collect(FirstFragmentStateCollector(fragment))
}
