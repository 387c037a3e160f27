/*
 * Turns system network events into refreshDefaultInterface calls on the platform; availability and
 * loss refresh at once, while capability changes share a LongRef timestamp that throttles them.
 */
package com.norritro.vpn

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import io.nekohasekai.libbox.InterfaceUpdateListener
import kotlin.jvm.internal.Ref

/** 网络变化监听回调 */
class NetworkChangeCallback(
    val platform: VpnPlatformInterface,
    val listener: InterfaceUpdateListener,
    val lastChangeMillis: Ref.LongRef,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        network.toString()
        platform.refreshDefaultInterface(listener)
    }

    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        val now = System.currentTimeMillis()
        // Drops a capability change within 1000 ms of the last accepted one; e.g. last 5000, now
        // 5600 is skipped, while now 6100 refreshes and becomes the new mark.
        if (now - lastChangeMillis.element < 1000L) return
        lastChangeMillis.element = now
        platform.refreshDefaultInterface(listener)
    }

    override fun onLost(network: Network) {
        network.toString()
        platform.refreshDefaultInterface(listener)
    }
}
