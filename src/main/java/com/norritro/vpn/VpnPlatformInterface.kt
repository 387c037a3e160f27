/*
 * Implements libbox's PlatformInterface on top of a VpnService: openTun delegates to the
 * TunBuilder callback, autoDetectInterfaceControl protects sockets from the tunnel, and the active
 * physical network is reported as the default interface. startDefaultInterfaceMonitor reports
 * once, then registers a NetworkChangeCallback that calls refreshDefaultInterface on later changes
 * until closeDefaultInterfaceMonitor unregisters it. Most remaining hooks return null or false or
 * do nothing.
 */
package com.norritro.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import io.nekohasekai.libbox.ConnectionOwner
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.NeighborUpdateListener
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.PlatformUser
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.TunOptions
import kotlin.jvm.internal.Ref

/**
 * sing-box PlatformInterface 实现
 */
class VpnPlatformInterface(
    private val vpnService: VpnService,
    private val tunBuilderCallback: TunBuilder
) : PlatformInterface {

    companion object {
        private const val TAG = "PlatformInterface"
    }

    /**
     * Set only after startDefaultInterfaceMonitor registers successfully; cleared by
     * closeDefaultInterfaceMonitor.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var defaultInterfaceListener: InterfaceUpdateListener? = null

    // ══════════════════════════════════════════════════════
    // 核心：TUN 设备
    // ══════════════════════════════════════════════════════

    override fun openTun(options: TunOptions?): Int {
        // Null options throw instead of reaching buildTun.
        if (options == null) {
            throw IllegalStateException("sing-box 传入的 TunOptions 为 null")
        }
        // The descriptor from TunBuilder.buildTun is handed back to sing-box unchanged.
        val fd = tunBuilderCallback.buildTun(options)
        return fd
    }

    override fun autoDetectInterfaceControl(fd: Int) {
        // VpnService.protect routes this socket outside the VPN, so sing-box's own connections
        // don't loop back into the tunnel.
        vpnService.protect(fd)
    }

    // ══════════════════════════════════════════════════════
    // 网络接口
    // ══════════════════════════════════════════════════════

    override fun getInterfaces(): io.nekohasekai.libbox.NetworkInterfaceIterator? {
        return try {
            val cm = vpnService.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork ?: return null
            val lp = cm.getLinkProperties(activeNetwork) ?: return null
            val ifaceName = lp.interfaceName ?: return null
            // Names containing "tun" or "lo" anywhere count as tunnel or loopback, and then no
            // interface is reported.
            if (ifaceName.contains("tun") || ifaceName.contains("lo")) return null

            val iface = io.nekohasekai.libbox.NetworkInterface()
            iface.name = ifaceName
            // Kernel index by name; a missing interface or a lookup error gives 0.
            iface.index = try { java.net.NetworkInterface.getByName(ifaceName)?.index ?: 0 } catch (_: Exception) { 0 }
            // LinkProperties.getMtu exists only from API 29, so older devices leave mtu unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                iface.mtu = lp.mtu
            }

            val addresses = lp.linkAddresses
            if (addresses.isNotEmpty()) {
                val addrList = addresses.map { "${it.address.hostAddress}/${it.prefixLength}" }
                iface.addresses = StringListIterator(addrList)
            }

            // IFF_UP | IFF_BROADCAST | IFF_RUNNING
            iface.flags = 67
            iface.metered = false
            iface.index
            iface.mtu

            // At most one interface, the active network's, is ever returned.
            SingleInterfaceIterator(iface)
        } catch (e: Exception) {
            null
        }
    }

    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true

    override fun includeAllNetworks(): Boolean = false

    /**
     * Null here and from systemCertificates and localDNSTransport means sing-box gets none of
     * these from the platform.
     */
    override fun readWIFIState(): io.nekohasekai.libbox.WIFIState? = null

    override fun systemCertificates(): io.nekohasekai.libbox.StringIterator? = null

    override fun underNetworkExtension(): Boolean = false

    override fun clearDNSCache() {}

    override fun registerMyInterface(name: String?) {}

    override fun localDNSTransport(): io.nekohasekai.libbox.LocalDNSTransport? = null

    override fun startNeighborMonitor(listener: NeighborUpdateListener?) {}

    override fun closeNeighborMonitor(listener: NeighborUpdateListener?) {}

    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        // A null listener gets no report and no registration.
        if (listener == null) return
        defaultInterfaceListener = listener

        // 记录上次通知的时间
        val lastChangeMillis = Ref.LongRef()

        // Reports immediately so sing-box has a default interface before any network event
        // arrives.
        refreshDefaultInterface(listener)

        try {
            val cm = vpnService.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val req = NetworkRequest.Builder()
                .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            val callback = NetworkChangeCallback(this, listener, lastChangeMillis)

            // registerNetworkCallback fires for every INTERNET network, not just the default one,
            // which is why refreshDefaultInterface re-reads the active network instead of using
            // the event's.
            cm.registerNetworkCallback(req, callback)
            networkCallback = callback
        } catch (e: Exception) {
            e.message  // ignored
        }
    }

    /**
     * Reports the active network's interface to the listener, applying the same tun/lo name filter
     * as getInterfaces; any failure, including one from the listener, is swallowed so network
     * callbacks never throw.
     */
    fun refreshDefaultInterface(listener: InterfaceUpdateListener) {
        try {
            val cm = vpnService.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            val lp = if (network != null) cm.getLinkProperties(network) else null
            val name = lp?.interfaceName
            val ifaceName = if (name != null &&
                !name.contains("tun") &&
                !name.contains("lo")
            ) name else null

            // 无可用物理接口时回退为 wlan0，索引为 0
            val index = if (ifaceName != null) {
                try { java.net.NetworkInterface.getByName(ifaceName)?.index ?: 0 } catch (_: Exception) { 0 }
            } else 0

            // e.g. an active network named tun0 gives the listener ("wlan0", 0, false, false).
            listener.updateDefaultInterface(ifaceName ?: "wlan0", index, false, false)
        } catch (e: Exception) {
            e.message  // ignored
        }
    }

    /**
     * Ignores the listener argument and removes the one stored registration; a second call finds
     * networkCallback null and does nothing.
     */
    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        defaultInterfaceListener = null
        networkCallback?.let {
            try {
                val cm = vpnService.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Unregister errors are swallowed; the field is cleared either way.
                cm.unregisterNetworkCallback(it)
            } catch (_: Exception) {}
            networkCallback = null
        }
    }

    // ══════════════════════════════════════════════════════
    // 进程信息
    // ══════════════════════════════════════════════════════

    override fun findConnectionOwner(
        ipProtocol: Int,
        sourceAddress: String?,
        sourcePort: Int,
        destinationAddress: String?,
        destinationPort: Int
    ): ConnectionOwner? {
        // Every connection is attributed to this app's own uid with a fixed user name and path,
        // regardless of protocol, addresses or ports.
        val owner = ConnectionOwner()
        return try {
            val uid = android.os.Process.myUid()
            owner.userId = uid
            owner.userName = "vpn"
            owner.processPath = "com.norritro.vpn"
            owner
        } catch (e: Exception) {
            e.message  // ignored
            owner
        }
    }

    override fun useProcFS(): Boolean = false

    // ══════════════════════════════════════════════════════
    // 通知
    // ══════════════════════════════════════════════════════

    override fun sendNotification(notification: io.nekohasekai.libbox.Notification?) {
        notification?.let {
            it.title
        }
    }

    /**
     * Shell, SFTP, SSH host key and tailscale hooks all answer false or null.
     */
    override fun usePlatformShell(): Boolean = false

    override fun checkPlatformShell() {}

    override fun lookupUser(name: String?): PlatformUser? = null

    override fun lookupSFTPServer(): String? = null

    override fun openShellSession(
        user: PlatformUser?,
        command: String?,
        arguments: StringIterator?,
        directory: String?,
        columns: Int,
        rows: Int
    ): io.nekohasekai.libbox.ShellSession? {
        return null
    }

    override fun readSystemSSHHostKey(): String? = null

    override fun tailscaleHostname(): String? = null
}
