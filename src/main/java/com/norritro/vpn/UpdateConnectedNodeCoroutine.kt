package com.norritro.vpn

import kotlinx.coroutines.withContext

internal suspend fun updateConnectedNodeCoroutine(fragment: FirstFragment) {
    val server = ConfigManager.getServerById(fragment.selectedServerId) ?: return
    val serverAddress = server.address
    if (serverAddress.isBlank()) return
    // A resolution failure ends quietly without touching the UI.
    val resolvedIp = try {
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            ResolveHostWithTimeout(serverAddress).run()
        }
    } catch (_: Exception) {
        return
    }
    try {
        // The UI is updated only while the fragment is attached, has a view, shows connected and an
        // address resolved.
        if (fragment.isAdded && fragment._binding != null && fragment.vpnState == FirstFragment.STATE_CONNECTED && resolvedIp != null) {
            fragment.updateNodeStatusConnected(resolvedIp)
        }
    } catch (_: Exception) {
    }
}
