/*
 * Runs the tunnel lifecycle as a foreground VpnService. onStartCommand sends each start intent to
 * a coroutine on an IO scope. The connect and stop paths started from onStartCommand, onRevoke and
 * the disconnect callback take reconnectMutex, so only one of them changes the core and tun at a
 * time. setupVpn tears down any existing tunnel, resolves the server, builds the config and starts
 * the core, which calls back into buildTun to establish the tun. startMonitoring then starts the
 * traffic tick on the main handler, the disconnect poller and a network callback, and
 * stopMonitoring and stopCore undo these. State changes are broadcast through VpnStateManager.
 */
package com.norritro.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import io.nekohasekai.libbox.TunOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.net.InetAddress

/**
 * The VPN service. Started with `server_id` it loads that server from ConfigManager, builds the
 * tunnel core's config (SingBoxConfig), starts the core through SingBoxService and opens the tun
 * when the core asks (buildTun). It runs in the foreground with a Stop action, sends each state as
 * STATE_CHANGED, polls the traffic and the disconnect signal while connected, and reconnects when
 * the network returns. Actions: QUERY_STATE (resend the state), STOP, RESTART_VPN.
 */
class MyVpnService : VpnService(), TunBuilder {

    companion object {
        const val ACTION_QUERY_STATE = "com.norritro.vpn.QUERY_STATE"
        const val ACTION_STOP = "com.norritro.vpn.STOP"
        const val ACTION_RESTART_VPN = "com.norritro.vpn.RESTART_VPN"
        const val ACTION_NOTIFICATION_STOP = "com.norritro.vpn.NOTIFICATION_STOP"
        const val EXTRA_SERVER_ID = "server_id"
        private const val CHANNEL_ID = "vpn_service"
        private const val NOTIFICATION_ID = 1
        /**
         * Period of the traffic tick: runTrafficTick re-posts trafficTask with this delay, and
         * startMonitoring delays the first tick by the same amount.
         */
        private const val TRAFFIC_INTERVAL_MS = 5000L
        /**
         * Passed to AutoReconnectCoroutine when the underlying network comes back.
         */
        private const val RECONNECT_DELAY_MS = 1500L

        /** True while a tunnel is being set up, is up, or is being re-made. */
        @JvmStatic
        fun isVpnActive(context: Context): Boolean = when (VpnStateManager.currentState) {
            is IdleState, is DisconnectedState, is ErrorState -> false
            else -> true
        }

        /**
         * Only ConnectedState counts, so Connecting, Verifying or Reconnecting give false here
         * while isVpnActive gives true.
         */
        @JvmStatic
        fun isVpnStateConnected(context: Context): Boolean = VpnStateManager.currentState is ConnectedState

        /** The traffic tick (VpnServiceTask kind 0). */
        @JvmStatic
        fun runTrafficTick(service: MyVpnService) {
            // The poll runs on the IO scope while the re-post happens at once on the main handler,
            // so ticks keep a 5 s rhythm whether or not the previous poll has finished; the chain
            // ends only when stopMonitoring or onDestroy removes trafficTask.
            service.scope.launch { service.pollTraffic() }
            service.handler.postDelayed(service.trafficTask, TRAFFIC_INTERVAL_MS)
        }

        /** The network came back (VpnServiceTask kind 1). */
        @JvmStatic
        fun startAutoReconnect(service: MyVpnService) {
            // Drops a network-return signal while a reconnect is already running, and any that
            // arrive once a stop has begun. The flag is set before launching, and these posts run
            // on the main thread, so two quick onAvailable posts cannot both start a reconnect.
            if (service.isAutoReconnecting || service.isStopping) return
            service.isAutoReconnecting = true
            service.scope.launch { AutoReconnectCoroutine(RECONNECT_DELAY_MS, service).run() }
        }
    }

    val connectivityManager: ConnectivityManager by lazy {
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    /**
     * Serializes setup, stop and disconnect work launched on scope, so a stop cannot interleave
     * with a half-finished setup; setupVpn calls stopVpnInternal directly because it already holds
     * the lock.
     */
    val reconnectMutex = Mutex()
    @Volatile var isAutoReconnecting = false
    @Volatile var isStopping = false
    /**
     * Last totals passed to updateCache, reported again with zero speed when the tunnel stops.
     */
    @Volatile var cachedUploadBytes = 0L
    @Volatile var cachedDownloadBytes = 0L
    /**
     * Incremented on each failed status poll that happens outside a stop.
     */
    @Volatile var consecutiveFailures = 0
    @Volatile var lastSuccessfulUpdateTime = 0L

    /**
     * A SupervisorJob keeps one failing coroutine from cancelling the others; the whole scope is
     * cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The traffic tick and the network-return task both run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks(trafficTask) can cancel the pending tick.
     */
    private val trafficTask = VpnServiceTask(this, 0)
    private var singBoxService: SingBoxService? = null
    private var tunInterface: ParcelFileDescriptor? = null
    private var disconnectPoller: DisconnectPoller? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Non-VPN networks with internet that are currently up; callbacks arrive off the main thread,
     * so every access is synchronized on the set.
     */
    private val underlyingNetworks = HashSet<Network>()
    /**
     * Whether the service means to keep running; QUERY_STATE stops the service when this is false.
     */
    @Volatile private var active = false
    @Volatile private var serverName = ""
    /**
     * 0 means there is no previous sample, so the next computeSpeed returns zero.
     */
    private var lastSampleTime = 0L
    private var lastSampleUp = 0L
    private var lastSampleDown = 0L

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_QUERY_STATE -> {
                VpnStateManager.updateStateWithBroadcast(this, VpnStateManager.currentState)
                // Started only to answer: nothing to keep running.
                if (!active) stopSelf(startId)
                // START_NOT_STICKY, so a query alone never makes the system restart the service.
                return START_NOT_STICKY
            }
            ACTION_STOP -> {
                // The notification's Stop arrives through startForegroundService.
                startForeground(NOTIFICATION_ID, buildNotification(serverName, getString(R.string.status_disconnecting)))
                scope.launch {
                    reconnectMutex.withLock { StopAndExitCoroutine(false, this@MyVpnService).run() }
                    // Sent after the lock is released, so the session report does not hold up
                    // other queued work.
                    VpnApiClient.notifySessionExpired(this@MyVpnService, ServiceConstants.REASON_USER_INITIATED)
                }
                return START_NOT_STICKY
            }
            ACTION_RESTART_VPN -> {
                // Set before the coroutine starts, so a QUERY_STATE arriving during setup does not
                // stop the service.
                active = true
                startForeground(NOTIFICATION_ID, buildNotification(serverName, getString(R.string.status_connecting)))
                // -1 when the extra is missing.
                val serverId = intent.getIntExtra(EXTRA_SERVER_ID, -1)
                scope.launch {
                    reconnectMutex.withLock { DelayedBuildCoroutine(this@MyVpnService, serverId).run() }
                }
            }
            else -> {
                active = true
                startForeground(NOTIFICATION_ID, buildNotification(serverName, getString(R.string.status_connecting)))
                val serverId = intent?.getIntExtra(EXTRA_SERVER_ID, -1) ?: -1
                scope.launch {
                    reconnectMutex.withLock {
                        when {
                            // Only a positive id counts as an explicit server; a non-null intent
                            // without one (for example server_id 0 or absent) falls to
                            // BuildAndStartVpnContinuation.
                            serverId > 0 -> SetupVpnCoroutine(this@MyVpnService, serverId).run()
                            // Restarted by the system after its process was ended.
                            intent == null -> ReconnectSetupCoroutine(
                                this@MyVpnService,
                                getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).getInt("last_server_id", -1)
                            ).run()
                            else -> BuildAndStartVpnContinuation(this@MyVpnService).run()
                        }
                    }
                }
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which is the
        // ReconnectSetupCoroutine branch above.
        return START_STICKY
    }

    override fun onRevoke() {
        // Another VPN took over, or the user turned this one off in the system settings.
        scope.launch {
            // The notification and stopSelf wait until the stop holding the lock has finished.
            reconnectMutex.withLock { StopVpnInternalCoroutine(this@MyVpnService).run() }
            VpnApiClient.notifySessionExpired(this@MyVpnService, ServiceConstants.REASON_CANCELED)
            stopSelf()
        }
    }

    override fun onDestroy() {
        // Passing null removes the pending traffic tick and any queued network-return task.
        handler.removeCallbacksAndMessages(null)
        // Cleanup runs only if a core or tun is still held; it does not take reconnectMutex.
        if (singBoxService != null || tunInterface != null) {
            stopMonitoring()
            stopCore()
            VpnStateManager.updateStateWithBroadcast(this, DisconnectedState)
        }
        // Cancelled after cleanup, so in-flight setups and polls end with the service.
        scope.cancel()
        super.onDestroy()
    }

    // ---------- connect ----------

    /** Picks the server when none is given (the last one, the selected one, the recommended one). */
    suspend fun buildAndStartVpn(serverId: Int?) {
        val prefs = getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
        ConfigManager.initContext(this)
        // Fallback order example: serverId null, last_server_id -1, selected_server_id 7 gives 7;
        // if both prefs are not positive, the recommended server is used.
        val id = serverId
            ?: prefs.getInt("last_server_id", -1).takeIf { it > 0 }
            ?: prefs.getInt("selected_server_id", -1).takeIf { it > 0 }
            ?: ConfigManager.getRecommendedServer()?.id
        // No id from any source ends the service with an error state.
        if (id == null) {
            fail(getString(R.string.no_nodes_available))
            return
        }
        setupVpn(id)
    }

    suspend fun setupVpn(serverId: Int) {
        active = true
        // A running tunnel is stopped with restarting set, so no Disconnected state is sent and
        // the foreground notification stays.
        if (singBoxService != null || tunInterface != null) stopVpnInternal(true)
        // Cleared after the stop because stopVpnInternal sets it, and onLost and pollTraffic check
        // it.
        isStopping = false
        setState(ConnectingState)
        // This service runs in its own process (":vpn"): settings the app's main process wrote since
        // this process last read them are read again.
        for (name in listOf("vpn_prefs", "vpn_user", "routing_prefs", "app_filter_prefs")) {
            @Suppress("DEPRECATION")
            getSharedPreferences(name, Context.MODE_MULTI_PROCESS)
        }
        try {
            ConfigManager.initContext(this)
            // Cache first; on a miss the config is fetched and the lookup repeated. A second miss
            // throws into the catch below, which fails the setup.
            val server = ConfigManager.getServerById(serverId)
                ?: ConfigManager.fetchConfig(this).let { ConfigManager.getServerById(serverId) }
                ?: throw IllegalStateException(getString(R.string.no_nodes_available))
            serverName = server.name
            // These values are what a later restart with a null intent reads back as
            // last_server_id.
            getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).edit()
                .putInt("last_server_id", server.id)
                .putString("last_server_address", server.address)
                .putInt("last_server_port", server.port)
                .apply()
            notifyStatus(getString(R.string.status_connecting))
            val config = buildConfig(server)

            setState(XrayStartingState.INSTANCE)
            // The service passes itself as the context and as the tun builder.
            val core = SingBoxService(this, this)
            singBoxService = core
            core.setTunBuilderCallback(this)
            core.initLibbox()
            // The core asks for the tun from inside startService (buildTun: VpnEstablished).
            core.startService(config)
            setState(CoreStartedState)

            // The first traffic and account check before reporting the tunnel as up.
            setState(VerifyingState.INSTANCE)
            // Clears the previous sample, so the first speed after a (re)connect is zero rather
            // than measured across the gap.
            resetSpeed()
            // Runs inline once, so usage is shown before Connected; later polls come from the
            // tick.
            pollTraffic()
            startMonitoring()
            setState(ConnectedState)
            notifyStatus(getString(R.string.status_connected))
        } catch (e: Exception) {
            stopMonitoring()
            stopCore()
            fail(e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Leaves the foreground and stops the service, so an error is never left running in the
     * background.
     */
    private fun fail(message: String) {
        active = false
        setState(ErrorState(message))
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Rule-set files are extracted only in SMART mode, and host blocking is on exactly when the
     * remote host list is non-empty.
     */
    internal fun routeOptions(): RouteOptions {
        val smart = RoutingStore.getRoutingMode(this) == RoutingMode.SMART
        val hosts = RoutingStore.loadRemoteHosts(this)
        return RouteOptions(
            smartRouting = smart,
            hostBlockEnabled = hosts.isNotEmpty(),
            blockedHosts = hosts,
            geositeCnPath = if (smart) RoutingStore.extractRuleSet(this, "geosite-cn.srs") else null,
            geoipCnPath = if (smart) RoutingStore.extractRuleSet(this, "geoip-cn.srs") else null,
        )
    }

    internal fun buildConfig(server: ServerConfig): String = SingBoxConfig.build(
        server, routeOptions(), AppFilterPrefs.getFilterMode(this), AppFilterPrefs.getFilterList(this)
    )

    /** Opens the tun the core's config names. */
    override fun buildTun(options: TunOptions): Int {
        // serverName is set in setupVpn before the core starts, so the app label is used only when
        // that name is blank.
        val builder = Builder()
            .setSession(serverName.ifBlank { applicationInfo.loadLabel(packageManager).toString() })
            .setMtu(options.getMTU())
        // Default routes are added only for address families that got at least one address.
        var hasInet4 = false
        var hasInet6 = false
        val inet4 = options.getInet4Address()
        while (inet4.hasNext()) {
            val prefix = inet4.next()
            builder.addAddress(InetAddress.getByName(prefix.address()), prefix.prefix())
            hasInet4 = true
        }
        val inet6 = options.getInet6Address()
        while (inet6.hasNext()) {
            val prefix = inet6.next()
            builder.addAddress(InetAddress.getByName(prefix.address()), prefix.prefix())
            hasInet6 = true
        }
        if (options.getAutoRoute()) {
            if (hasInet4) builder.addRoute(InetAddress.getByName("0.0.0.0"), 0)
            if (hasInet6) builder.addRoute(InetAddress.getByName("::"), 0)
        }
        // A DNS server is added only when the options carry one.
        options.getDNSServerAddress()?.let { builder.addDnsServer(InetAddress.getByName(it)) }
        // An app that is no longer installed is skipped.
        val include = options.getIncludePackage()
        while (include.hasNext()) {
            try { builder.addAllowedApplication(include.next()) } catch (_: PackageManager.NameNotFoundException) {}
        }
        val exclude = options.getExcludePackage()
        while (exclude.hasNext()) {
            try { builder.addDisallowedApplication(exclude.next()) } catch (_: PackageManager.NameNotFoundException) {}
        }
        // null when the user has not (or no longer) given this app the VPN permission.
        val pfd = builder.establish() ?: throw IllegalStateException("VPN permission not granted")
        tunInterface = pfd
        setState(VpnEstablishedState.INSTANCE)
        // Returns the raw descriptor to the core while tunInterface keeps the
        // ParcelFileDescriptor, which stopCore closes.
        return pfd.fd
    }

    // ---------- stop ----------

    /** Stops the tunnel. With restarting set the service stays in the foreground and reports no Disconnected. */
    fun stopVpnInternal(restarting: Boolean = false) {
        // Set first, so onLost does not push Reconnecting and failed polls are not counted during
        // teardown.
        isStopping = true
        val wasRunning = singBoxService != null || tunInterface != null
        // Disconnecting is sent only when something was actually running.
        if (wasRunning && !restarting) setState(DisconnectingState)
        stopMonitoring()
        stopCore()
        if (!restarting) {
            active = false
            // No tunnel, no speed: the home screen's speed texts go blank.
            val quota = VpnStateManager.trafficQuota.value
            VpnStateManager.updateTrafficWithBroadcast(
                this, cachedUploadBytes, cachedDownloadBytes, 0L, 0L, quota.totalBytesLimit, quota.trafficExceeded
            )
            setState(DisconnectedState)
            // Removes the notification but does not stop the service; callers such as fail or
            // onRevoke call stopSelf themselves.
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }

    private fun stopCore() {
        singBoxService?.stopService()
        singBoxService = null
        // A failed close is ignored, so the field is still cleared and a later setup starts from a
        // clean slate.
        try { tunInterface?.close() } catch (_: Exception) {}
        tunInterface = null
    }

    private fun setState(state: StateBase) {
        VpnStateManager.updateStateWithBroadcast(this, state)
    }

    // ---------- while connected ----------

    private fun startMonitoring() {
        // The first tick waits a full interval because setupVpn has just polled once.
        handler.postDelayed(trafficTask, TRAFFIC_INTERVAL_MS)
        // The disconnect poller starts only when a uid is stored.
        VpnApiClient.loadUid(this)?.let { uid ->
            disconnectPoller = DisconnectPoller(this) { reason -> onDisconnectRequested(reason) }
                .also { it.startPolling(uid) }
        }
        // NOT_VPN makes the callback watch physical networks, not this tunnel.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Computed before adding: true only if no network was up and the state is
                // Reconnecting. Example: Wi-Fi drops, the set empties, Reconnecting is sent;
                // mobile data comes up and a kind 1 task is posted, which leads to
                // startAutoReconnect.
                val wasLost = synchronized(underlyingNetworks) {
                    val lost = underlyingNetworks.isEmpty() && VpnStateManager.currentState is ReconnectingState
                    underlyingNetworks.add(network)
                    lost
                }
                // Posting to the main handler keeps startAutoReconnect's flag checks on one
                // thread.
                if (wasLost) handler.post(VpnServiceTask(this@MyVpnService, 1))
            }

            override fun onLost(network: Network) {
                val none = synchronized(underlyingNetworks) {
                    underlyingNetworks.remove(network)
                    underlyingNetworks.isEmpty()
                }
                // Only the loss of the last network counts, and never during a stop.
                if (none && !isStopping) setState(ReconnectingState.INSTANCE)
            }
        }
        // Cleared before registering, since registration reports the networks already up through
        // onAvailable.
        synchronized(underlyingNetworks) { underlyingNetworks.clear() }
        try {
            // If registration throws, networkCallback stays null and stopMonitoring has nothing to
            // unregister.
            connectivityManager.registerNetworkCallback(request, callback)
            networkCallback = callback
        } catch (_: Exception) {
        }
    }

    /**
     * Each step checks or clears its field, so a second call finds nothing left to undo.
     */
    private fun stopMonitoring() {
        handler.removeCallbacks(trafficTask)
        disconnectPoller?.stopPolling()
        disconnectPoller = null
        networkCallback?.let {
            try { connectivityManager.unregisterNetworkCallback(it) } catch (_: Exception) {}
        }
        networkCallback = null
    }

    /**
     * The backend asked for this session to end (kick, ban or traffic exceeded). A kick, or a reason
     * the app can't tell, also goes to the session listener (MainActivityReasonHandler).
     */
    private fun onDisconnectRequested(reason: String) {
        scope.launch {
            // The shutdown runs under the lock; the session report and stopSelf follow once it is
            // released.
            reconnectMutex.withLock { ShutdownReasonBroadcast(this@MyVpnService, reason).run() }
            when (reason) {
                "banned", "traffic_exceeded" -> Unit
                ServiceConstants.KICK_REASON_MAX_DEVICES, ServiceConstants.KICK_REASON_MEMBERSHIP_EXPIRED ->
                    ApiHelper.notifySessionExpired(this@MyVpnService, reason)
                else -> ApiHelper.notifySessionExpired(this@MyVpnService, ServiceConstants.REASON_UNKNOWN)
            }
            stopSelf()
        }
    }

    internal suspend fun pollTraffic() {
        // Captured before the network call, so the update shows the name that was current when the
        // poll began.
        val name = serverName
        // A thrown exception and a failed Result both become null.
        val status = try { VpnApiClient.fetchUserStatus(this).getOrNull() } catch (_: Exception) { null }
        if (status != null) {
            TrafficUpdateTask(this, status, name)()
        } else if (!isStopping) {
            consecutiveFailures++
            ResetTrafficNotificationTask(this, name)()
        }
    }

    fun updateCache(upload: Long, download: Long) {
        cachedUploadBytes = upload
        cachedDownloadBytes = download
    }

    private fun resetSpeed() {
        lastSampleTime = 0L
    }

    /** Bytes per second since the previous sample; the first sample gives 0. */
    fun computeSpeed(upload: Long, download: Long): Pair<Long, Long> {
        val now = System.currentTimeMillis()
        val speed = if (lastSampleTime > 0L && now > lastSampleTime) {
            val seconds = (now - lastSampleTime) / 1000.0
            Pair(
                (maxOf(0L, upload - lastSampleUp) / seconds).toLong(),
                (maxOf(0L, download - lastSampleDown) / seconds).toLong()
            )
        } else {
            Pair(0L, 0L)
        }
        lastSampleTime = now
        lastSampleUp = upload
        lastSampleDown = download
        return speed
    }

    // ---------- notification ----------

    fun updateTrafficNotification(
        name: String, upload: Long, download: Long, totalLimit: Long, speedUp: Long, speedDown: Long
    ) {
        val used = VpnApiClient.formatBytes(upload + download)
        // With a limit of 0 or below, only the used amount is shown.
        val quota = if (totalLimit > 0) "$used / ${VpnApiClient.formatBytes(totalLimit)}" else used
        val text = "↑ ${VpnApiClient.formatBytes(speedUp)}/s  ↓ ${VpnApiClient.formatBytes(speedDown)}/s  ·  $quota"
        notificationManager().notify(NOTIFICATION_ID, buildNotification(name, text))
    }

    private fun notifyStatus(text: String) {
        notificationManager().notify(NOTIFICATION_ID, buildNotification(serverName, text))
    }

    private fun notificationManager() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun buildNotification(title: String, text: String): Notification {
        // On O and up a channel is required; re-creating one with the same id keeps the existing
        // channel, so calling this on each build only makes sure it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager().createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.vpn_service_description), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val open = PendingIntent.getActivity(
            this, 0, packageManager.getLaunchIntentForPackage(packageName) ?: Intent(), PendingIntent.FLAG_IMMUTABLE
        )
        // Request code 1 keeps this PendingIntent apart from the open intent; tapping Stop goes to
        // NotificationActionReceiver, not directly to this service.
        val stop = PendingIntent.getBroadcast(
            this, 1,
            Intent(this, NotificationActionReceiver::class.java).setAction(ACTION_NOTIFICATION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_power_symbol)
            .setContentTitle(title.ifBlank { getString(R.string.vpn_service_description) })
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(open)
            .addAction(0, getString(R.string.notification_action_stop), stop)
            .build()
    }
}
