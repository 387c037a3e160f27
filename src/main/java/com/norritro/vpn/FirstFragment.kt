/*
 * Drives the home screen of the VPN app: the power button, the connection status, the selected
 * node card, traffic usage, the notice ticker and the system bar colors. The UI is driven by an
 * integer `vpnState` that only `updateUIState` writes. `updateUIState` is fed by user clicks, by
 * `syncUIFromVpnStateManager` (which maps `VpnStateManager`'s state objects onto these codes), and
 * by broadcasts and the service query. Starting a connection follows this path:
 * `onConnectButtonClick`, then the system VPN consent, then `startVpn` (server filtering), then
 * `loadStatus`. Stopping sends a STOP action to `MyVpnService`. Handlers and animators started
 * from `onViewCreated` and the state branches are all torn down in `onDestroyView` before the
 * binding is cleared.
 */
package com.norritro.vpn

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.norritro.vpn.databinding.FragmentFirstBinding
import com.norritro.vpn.dialog.AnnouncementDialog
import com.gallarel.prismal.PrismalTabBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import glassview.ConnectState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 首页 Fragment - 主要 VPN 连接界面
 *
 * 负责用户界面的显示和交互，包括连接状态显示、流量统计、节点选择等功能。
 * 实现了完整的 VPN 连接生命周期管理，包括启动、连接、状态监控和停止。
 *
 * 主要功能：
 * - VPN 连接按钮交互
 * - 实时连接状态显示和动画
 * - 流量使用情况监控和刷新
 * - 节点选择和延迟显示
 * - 服务器信息动态更新
 * - 应用更新检查
 * - 用户偏好设置管理
 */
class FirstFragment : Fragment() {

    /**
     * Last quota limit in bytes passed to `updatePackageTrafficDisplay`; 0 or less is shown there
     * as unlimited.
     */
    @JvmField internal var currentTotalBytesLimit: Long = 0L

    /**
     * Non-null only between `onCreateView` and the end of `onDestroyView`. Callbacks that can
     * outlive the view read `_binding` directly and bail out on null, instead of going through
     * `binding`.
     */
    @JvmField var _binding: FragmentFirstBinding? = null
    /**
     * Throws once the view is destroyed, so only code that runs while the view exists should use
     * this getter.
     */
    private val binding get() = _binding ?: throw IllegalStateException("Binding is null")

    /**
     * Wall-clock time of the last accepted power-button click, compared against `clickDebounceMs`
     * in `onConnectButtonClick`.
     */
    private var lastClickTimestamp = 0L
    /**
     * Rotation loop of the button icon while connecting; it is stopped and nulled by
     * `stopAllAnimations`.
     */
    private var rotationAnimator: ValueAnimator? = null
    /**
     * Alpha pulse on the node IP and hint while a connection is probing; owned by
     * `updateNodeStatusConnecting` and `stopNodeStatusAnimation`.
     */
    private var nodeStatusAnimator: ValueAnimator? = null
    /**
     * The three pulse-ring animators below exist only while `STATE_CONNECTED` is shown;
     * `startPulseAnimation` creates all three together.
     */
    private var pulseAnimator1: ValueAnimator? = null
    private var pulseAnimator2: ValueAnimator? = null
    private var pulseAnimator3: ValueAnimator? = null
    /**
     * Non-null exactly while breathing runs, which lets `startGlowBreathing` refuse to start a
     * second copy.
     */
    private var glowBreathAnimator: ValueAnimator? = null
    /**
     * Generation counter for `scheduleGlassBackdropRefresh`: each call bumps it, and delayed
     * refreshes carrying an older value do nothing.
     */
    private var glassBackdropRefreshSeq = 0
    private var scrollAnimator: ValueAnimator? = null
    /**
     * Index into the notice list of the notice shown in the ticker, advanced modulo the list size
     * by `switchNotification`.
     */
    internal var currentNotificationIndex = 0
    /**
     * Handler that owns the repeating ticker runnable; clearing all of its callbacks in
     * `stopNotificationScroll` ends the rotation.
     */
    internal var notificationSwitchTimer: Handler? = null
    /**
     * Server the next connection will use; -1 means none. It is written from prefs, from the node
     * picker result, by `updateUIWithConfig` and by the auto-switch in `startVpn`.
     */
    internal var selectedServerId: Int = -1
    /**
     * Handler and runnable pair created by `startTrafficRefresh` and cleared together by
     * `stopTrafficRefresh`.
     */
    var trafficRefreshHandler: Handler? = null
    private var trafficRefreshRunnable: Runnable? = null
    /**
     * 5000 ms between traffic polls; the first poll of the loop also waits this long.
     */
    val trafficRefreshIntervalMs = 5000L
    /**
     * Last usage values shown on the traffic card, written only by `updatePackageTrafficDisplay`.
     */
    @JvmField internal var currentUsedBytes: Long = 0
    @JvmField internal var currentTrafficExceeded: Boolean = false
    /**
     * Set once `VpnApiClient.trafficFlow` has emitted a non-null value; it is never reset to false
     * in this class.
     */
    internal var trafficCacheEmitted = false
    /**
     * UI-level state code (one of the `STATE_*` constants). It is updated even when the view is
     * gone, so the next forced sync starts from the latest value.
     */
    internal var vpnState = STATE_DISCONNECTED
    /**
     * Main-looper handler, so the watchdog runnable touches views on the UI thread.
     */
    @JvmField val connectWatchdogHandler = Handler(Looper.getMainLooper())
    /**
     * Guards against double-starting the watchdog loop; `stopConnectWatchdog` clears it, which
     * makes an already queued run return immediately.
     */
    private var connectWatchdogRunning = false
    /**
     * Number of watchdog ticks since the last start. With the 1500 ms first delay and 2000 ms
     * repeats, the service is first queried on the tick at about 3.5 s and on every tick after
     * that.
     */
    @JvmField var connectWatchdogAttempts = 0
    /**
     * Self-rescheduling poll that runs while the UI sits in a connecting state. It ends itself
     * when the view is detached or connecting is over, so it never outlives the screen.
     */
    private val connectWatchdogRunnable = object : Runnable {
        override fun run() {
            // A run that was already queued when `stopConnectWatchdog` ran lands here and exits
            // without reposting.
            if (!connectWatchdogRunning) return
            // No binding or no window token means the view is gone or detached; keep polling would
            // only touch dead views.
            if (_binding == null || binding.root.windowToken == null) {
                stopConnectWatchdog()
                return
            }
            // Connected or disconnected was reached by some other route (broadcast or state flow),
            // so the poll is no longer needed.
            if (!isInConnectingState()) {
                stopConnectWatchdog()
                return
            }
            connectWatchdogAttempts++
            if (connectWatchdogAttempts >= 2) {
                // Still connecting after two checks: ask the service for its actual state
                queryVpnServiceState()
            }
            // Reposts itself every 2 s until one of the exits above is taken.
            connectWatchdogHandler.postDelayed(this, 2000)
        }
    }
    /**
     * Created in `onViewCreated` from the host activity and the launcher below; it is null before
     * that.
     */
    internal var apkInstallHelper: UpdateDialogController? = null
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment reaches STARTED. An OK result resumes the pending install.
     */
    private val installPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            apkInstallHelper?.installPendingApk()
        }
    }

    // Debouncing配置
    private val clickDebounceMs = 300L

    // 对话框状态
    private var trafficExceededDialog: AlertDialog? = null
    /**
     * Latch for `maybeShowTrafficExceededDialog`: true from the first exceeded report until a
     * report says the quota is no longer exceeded.
     */
    private var trafficExceededDialogShown = false
    /**
     * Reference to the ban dialog while it is up; `showBanDialog` checks `isShowing` on it to
     * avoid stacking copies, and its confirm click nulls it.
     */
    private var banDialog: AlertDialog? = null
    internal var banDialogShown = false
    // Set while an expired session is logged out (FirstFragmentStartVpn).
    internal var isExpiredNavigating = false

    // BroadcastReceiver for state changes from VPN Service
    private val vpnStateReceiver = StateChangeReceiver(this)

    /**
     * Registered for the `TRAFFIC_UPDATE` action in `onViewCreated` and unregistered in
     * `onDestroyView`.
     */
    private val trafficReceiver = TrafficUpdateReceiver()

    /**
     * System VPN consent flow. Accepting continues into `startVpn`; any other result returns the
     * UI to disconnected, undoing the immediate `STATE_CONNECTING` set by the click.
     */
    private val vpnRequest = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            startVpn()
        } else {
            updateUIState(STATE_DISCONNECTED)
        }
    }

    /**
     * Holds the state codes and the static click hooks that listener classes call with the
     * fragment as first argument.
     */
    companion object {
        /** A cancel button of this fragment's dialogs (DialogActionClickListener index 1): it only closes the dialog. */
        @JvmStatic
        fun onDialogCancelClick(dialog: android.content.DialogInterface, which: Int) = dialog.dismiss()

        /**
         * UI state codes. `isInConnectingState` treats every code except `STATE_DISCONNECTED` and
         * `STATE_CONNECTED` as a phase of connecting, and `updateUIState` draws all of those
         * phases the same way.
         */
        const val STATE_DISCONNECTED = 0
        const val STATE_CONNECTING = 1
        const val STATE_CORE_STARTED = 2
        const val STATE_CONNECTED = 3
        const val STATE_VPN_ESTABLISHED = 4
        const val STATE_XRAY_STARTING = 5
        const val STATE_VERIFYING = 6
        const val STATE_RECONNECTING = 7

        // Static entry points for FirstFragmentClickListener and FirstFragmentDialogListener.
        @JvmStatic fun onCopyIpClick(fragment: FirstFragment, v: View) = fragment.copyNodeIp()
        /**
         * The node card and the line-switch control both open the same node picker.
         */
        @JvmStatic fun onNodeEntryClick(fragment: FirstFragment, v: View) = fragment.showTrafficNodeDialog()
        @JvmStatic fun onLineSwitchClick(fragment: FirstFragment, v: View) = fragment.showTrafficNodeDialog()
        @JvmStatic fun onVpnButtonClick(fragment: FirstFragment, v: View) = fragment.onConnectButtonClick()
        @JvmStatic fun onBecomeMemberClick(fragment: FirstFragment, v: View) =
            fragment.findNavController().navigate(Ids.action_FirstFragment_to_MemberFragment)
        @JvmStatic fun onNotificationSettingsDialogClick(fragment: FirstFragment, d: DialogInterface, w: Int) =
            fragment.openNotificationSettings()
        /**
         * Same steps as the positive button built in `showBanDialog`: forget the dialog, close it,
         * then stop the tunnel.
         */
        @JvmStatic fun onBanConfirmDialogClick(fragment: FirstFragment, d: DialogInterface, w: Int) {
            fragment.banDialog = null
            d.dismiss()
            fragment.stopVpn()
        }
        /**
         * Dismisses first so the dialog does not linger over the member screen after navigation.
         */
        @JvmStatic fun onRenewDialogClick(fragment: FirstFragment, d: DialogInterface, w: Int) {
            d.dismiss()
            fragment.findNavController().navigate(Ids.action_FirstFragment_to_MemberFragment)
        }
    }

    /**
     * Spins the power icon through 0–360° every 1.5 s, forever, until `stopAllAnimations` cancels
     * it. The listener writes through `_binding` so a late frame after view destruction does
     * nothing.
     */
    private fun animateConnecting() {
        val animator = ValueAnimator.ofFloat(0f, 360f)
        animator.duration = 1500
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()

        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            _binding?.ivBtnIcon?.rotation = value
        }

        animator.start()
        rotationAnimator = animator
    }

    /**
     * Re-applies the home backdrop drawable on the fragment's coordinator root; every branch of
     * `updateUIState` calls it.
     */
    private fun applyHomeBackdrop() {
        _binding?.coordinatorRoot?.setBackgroundResource(R.drawable.bg_home_backdrop)
    }

    /**
     * Asynchronous variant used when starting the VPN: on API 33+ with notifications off it only
     * shows a dialog and does not block the connect. Older APIs do nothing.
     */
    private fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationManager =
                requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val isEnabled = notificationManager.areNotificationsEnabled()

            if (!isEnabled) {
                showNotificationPermissionDialog()
            }
        }
    }

    /**
     * Synchronously check if notification permission is enabled (API 33+).
     */
    fun checkNotificationPermissionSync(): Boolean {
        // Returns the current setting on API 33+; `requireContext()` throws if the fragment is
        // detached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationManager =
                requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return notificationManager.areNotificationsEnabled()
        }
        return true // Prior to API 33 notification permission is always granted
    }

    /** The node status row's click: copies the exit IP shown there. */
    private fun copyNodeIp() {
        // Text starting with either listed prefix is status placeholder text, so only a real
        // address is copied, and only while `vpnState` is `STATE_CONNECTED`.
        val currentIpText = _binding?.nodeIp?.text ?: return
        val ip = currentIpText.toString()
        if (!ip.isBlank() && vpnState == STATE_CONNECTED &&
            !ip.startsWith("···") && !ip.startsWith("探测")
        ) {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("VPN IP", ip))
            Toast.makeText(requireContext(), getString(R.string.ip_copied), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Persists the chosen server (id always; address and port only when the config knows the id),
     * then starts `MyVpnService` with `server_id` and shows connecting. The "last_server_*" keys
     * are separate from the "selected_server_id" key read elsewhere in this class.
     */
    internal suspend fun doStartVpn() {
        val context = requireContext()
        val server = ConfigManager.getServerById(selectedServerId)
        val prefs = context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
        prefs.edit().apply {
            putInt("last_server_id", selectedServerId)
            server?.let {
                putString("last_server_address", it.address)
                putInt("last_server_port", it.port)
            }
            apply()
        }
        val intent = Intent(context, MyVpnService::class.java)
        intent.putExtra("server_id", selectedServerId)
        // On API 26+ a background-started service must be a foreground service, hence
        // `startForegroundService`; older releases use plain `startService`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(context, intent) else context.startService(intent)
        updateUIState(STATE_CONNECTING)
    }

    /**
     * Uses the fragment's scope rather than the view's, so the coroutine can still be running
     * after `onDestroyView`; the `_binding` check keeps that case from touching views.
     */
    private fun fetchRemoteConfig() {
        lifecycleScope.launch {
            ConfigManager.loadConfig()
            // Then the ticker (when there are notices) and the saved or recommended node on the card.
            if (_binding != null) LoadServerConfig(this@FirstFragment)
        }
    }

    /**
     * Formats a rate with 1024-based units: below 1024 as whole B/s, below 1 MiB as KB/s, below 1
     * GiB as MB/s with one decimal, and GB/s with two. For example, 1536 gives "1.5 KB/s" and
     * 5,242,880 gives "5.0 MB/s". Zero or negative gives an empty string. `Locale.US` keeps a dot
     * as the decimal separator.
     */
    fun formatSpeed(bytesPerSec: Long): String {
        if (bytesPerSec <= 0) return ""
        return when {
            bytesPerSec < 1024 -> "$bytesPerSec B/s"
            bytesPerSec < 1048576 -> {
                val kb = bytesPerSec / 1024.0
                String.format(Locale.US, "%.1f KB/s", kb)
            }
            bytesPerSec < 1073741824L -> {
                val mb = bytesPerSec / 1048576.0
                String.format(Locale.US, "%.1f MB/s", mb)
            }
            else -> {
                val gb = bytesPerSec / 1073741824.0
                String.format(Locale.US, "%.2f GB/s", gb)
            }
        }
    }

    /**
     * Cached latency for a server in ms; callers pass it to `updateNodeLatency`, which shows any
     * value of 0 or less as unknown.
     */
    internal fun getLatencyForServer(serverId: Int): Int {
        return NodeLatencyCache.getLatency(requireContext(), serverId)
    }

    /**
     * True for the six intermediate codes; the connect watchdog keeps polling only while this
     * holds.
     */
    fun isInConnectingState(): Boolean = vpnState == STATE_CONNECTING || vpnState == STATE_CORE_STARTED ||
        vpnState == STATE_VPN_ESTABLISHED || vpnState == STATE_XRAY_STARTING ||
        vpnState == STATE_VERIFYING || vpnState == STATE_RECONNECTING

    /**
     * Reports an active tunnel only when the system has some network with VPN transport and
     * `MyVpnService` also reports itself connected. Another app's VPN alone yields false, and any
     * exception yields false.
     */
    fun isSystemVpnActive(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            for (network in cm.allNetworks) {
                val caps = cm.getNetworkCapabilities(network) ?: continue
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    // Returns at the first VPN-transport network found; the service check alone
                    // decides the answer from there.
                    return MyVpnService.isVpnStateConnected(context)
                }
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Starts the service for `selectedServerId` without touching prefs or UI state; `doStartVpn`
     * is the variant that also persists the server and shows connecting.
     */
    internal fun launchVpnService() {
        val intent = Intent(requireContext(), MyVpnService::class.java).apply {
            putExtra("server_id", selectedServerId)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(requireContext(), intent)
        } else {
            requireContext().startService(intent)
        }
    }

    /**
     * Polls the traffic API once. A ban result shows the ban dialog and skips the traffic card.
     * Otherwise it updates the card and the quota-exceeded latch. Failures are only printed, so
     * the next periodic poll simply tries again.
     */
    fun loadTrafficInfo() {
        lifecycleScope.launch {
            try {
                val result = VpnApiClient.refreshTrafficInfoDetailed()
                val trafficInfo = result.info
                if (result.isBanned) {
                    showBanDialog(result.banReason, result.bannedUntil)
                    return@launch
                }
                updatePackageTrafficDisplay(
                    trafficInfo.usedBytes,
                    trafficInfo.totalBytes,
                    trafficInfo.trafficExceeded
                )
                maybeShowTrafficExceededDialog(trafficInfo.trafficExceeded)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the quota dialog once per exceeded episode. For example, reports of true, true, false,
     * true show it on the first and the fourth report only. The latch resets on any false report.
     */
    fun maybeShowTrafficExceededDialog(exceeded: Boolean) {
        if (exceeded) {
            if (!trafficExceededDialogShown) {
                trafficExceededDialogShown = true
                showTrafficExceededDialog()
            }
        } else {
            trafficExceededDialogShown = false
        }
    }

    /**
     * Collects for the life of the view; the only effect here is marking that the traffic cache
     * has produced a value.
     */
    private fun observeTrafficData() {
        viewLifecycleOwner.lifecycleScope.launch {
            VpnApiClient.trafficFlow.collect { trafficInfo ->
                // 节点流量缓存实时刷新
                if (trafficInfo != null) {
                    trafficCacheEmitted = true
                }
            }
        }
    }

    /**
     * Each emission of the state flow triggers a full forced resync from
     * `VpnStateManager.currentState`, not from the emitted value. Collection stops with the view
     * lifecycle.
     */
    private fun observeVpnStateFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            VpnStateManager.state.collect {
                if (!isAdded || _binding == null) return@collect
                syncUIFromVpnStateManager()
            }
        }
    }

    /**
     * Decides from `VpnStateManager.currentState`, not from `vpnState`. While connected it stops
     * the tunnel; while a connect is in progress it ignores the click; from any idle-like state it
     * starts a connect.
     */
    private fun onConnectButtonClick() {
        if (context == null) return
        _binding?.status?.text?.toString()

        // Clicks less than 300 ms after the last accepted one are dropped, so a double tap cannot
        // stop and restart in one motion.
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTimestamp < clickDebounceMs) {
            return
        }
        lastClickTimestamp = currentTime

        val state = VpnStateManager.currentState

        when (state) {
            is ConnectedState -> {
                stopVpn()
            }
            is ConnectingState, is XrayStartingState, is CoreStartedState,
            is VerifyingState, is ReconnectingState, is VpnEstablishedState -> {
                // 连接流程中，忽略点击
            }
            is IdleState, is DisconnectedState, is ErrorState, is DisconnectingState -> {
                // Immediate UI transition for better responsiveness
                updateUIState(STATE_CONNECTING)
                // `prepare` returns an intent only when the user has not yet granted VPN consent
                // to this app. When it returns null, `loadStatus` is called directly, and the
                // server filtering in `startVpn` is not run on this path.
                val intent = VpnService.prepare(requireContext())
                if (intent != null) {
                    vpnRequest.launch(intent)
                } else {
                    lifecycleScope.launch {
                        loadStatus()
                    }
                }
            }
        }
    }

    /**
     * API 26+ opens this app's notification settings page; older releases only have the general
     * app details page, addressed by a package URI.
     */
    private fun openNotificationSettings() {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            }
        } else {
            Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:${requireContext().packageName}")
            }
        }
        startActivity(intent)
    }

    /**
     * 查询 VPN Service 实际状态（补充广播漏收场景）
     * 广播接收器正常时此函数为兜底方案
     */
    private fun queryVpnServiceState() {
        // Sends the query action to `MyVpnService`; the answer is expected back through the state
        // broadcast. An exception from `startService` is swallowed, and the watchdog or the next
        // sync gets another chance.
        if (!isAdded || context == null) return
        try {
            val intent = Intent(requireContext(), MyVpnService::class.java).apply {
                action = "com.norritro.vpn.QUERY_STATE"
            }
            requireContext().startService(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * ScrollView 滚动/布局变化后重新抓取横向条形背景
     */
    private fun refreshGlassBackdrops() {
        // Glass views sample what lies behind them, so they must re-sample after scrolling or
        // layout changes. The activity's bottom tab bar is refreshed too, looked up by id.
        _binding?.run {
            announcement.updateBackground()
            nodeCard.updateBackground()
            powerButton.updateBackground()
        }
        val tab = activity?.findViewById<PrismalTabBar>(R.id.glassBottomNav)
        tab?.updateBackground()
    }

    /**
     * Shows the node saved under "selected_server_id" on the card. Ids of 0 or less, including the
     * -1 default, leave the card unchanged. The server lookup runs on the IO dispatcher, and the
     * latency comes from the cache.
     */
    private fun refreshHomeNodeFromPrefs() {
        if (!isAdded || _binding == null) return
        val prefs = requireContext().getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
        val serverId = prefs.getInt("selected_server_id", -1)
        if (serverId <= 0) return
        selectedServerId = serverId
        viewLifecycleOwner.lifecycleScope.launch {
            val server = withContext(Dispatchers.IO) {
                ConfigManager.getServerById(serverId)
            }
            server?.let {
                binding.nodeLocation.text = it.name
                binding.nodeFlag.text = CountryFlags.getFlagEmoji(it.country)
            }
            updateNodeLatency(getLatencyForServer(serverId))
        }
    }

    /**
     * 探测真实入口 IP（连接成功后调用）
     */
    private fun resolveAndShowRealIp() {
        // After connecting, asks the API for the exit IP off the main thread. A blank or null
        // answer leaves the probing display running; a destroyed view drops the result.
        lifecycleScope.launch {
            val ip = withContext(Dispatchers.IO) {
                VpnApiClient.getRealIp()
            }
            if (_binding == null) return@launch
            if (!ip.isNullOrBlank()) {
                updateNodeStatusConnected(ip)
            }
        }
    }

    /**
     * Re-applies the colors every `updateUIState` branch uses, so returning to this screen undoes
     * colors another screen may have set.
     */
    private fun restoreSystemBarColors() {
        setStatusBarColor(R.color.bg_disconnected)
        setBottomNavBackground(R.color.bottom_nav_bg)
        setCardBackground(R.color.card_bg)
    }

    /** 系统栏/玻璃背景在布局稳定后再抓取，避免折射与背景脱节 */
    private fun scheduleGlassBackdropRefresh() {
        // Each call takes a new token. The three refreshes at 64, 240 and 480 ms after the next
        // frame catch layout that settles late. If a second call comes at 100 ms, the first call's
        // 240 and 480 ms refreshes see a stale token and skip.
        val token = ++glassBackdropRefreshSeq
        listOf(64L, 240L, 480L).forEach { delay ->
            view?.post {
                view?.postDelayed({
                    if (_binding != null && token == glassBackdropRefreshSeq) {
                        refreshGlassBackdrops()
                    }
                }, delay)
            }
        }
    }

    /**
     * Tints the activity's glass tab bar; it is a no-op when the fragment has no activity or the
     * bar is not found.
     */
    private fun setBottomNavBackground(colorRes: Int) {
        activity?.findViewById<PrismalTabBar>(R.id.glassBottomNav)?.setContainerColor(
            ContextCompat.getColor(requireContext(), colorRes)
        )
    }

    /**
     * In dark mode both cards take the passed color; in light mode each takes its own fixed glass
     * tint and the argument is ignored.
     */
    private fun setCardBackground(colorRes: Int) {
        val isDarkMode = (requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // 浅色模式使用玻璃色，深色模式使用传入的颜色
        val announcementColorRes = if (isDarkMode) {
            colorRes
        } else {
            R.color.tiger_glass_announcement
        }
        val nodeCardColorRes = if (isDarkMode) {
            colorRes
        } else {
            R.color.tiger_glass_card
        }
        val announcementColor = ContextCompat.getColor(requireContext(), announcementColorRes)
        val nodeCardColor = ContextCompat.getColor(requireContext(), nodeCardColorRes)
        _binding?.announcement?.setGlassTint(announcementColor)
        _binding?.nodeCard?.setGlassTint(nodeCardColor)
    }

    /**
     * Status bar takes the resource color and the navigation bar is made transparent. Icons are
     * dark on light backgrounds unless the device is in night mode.
     */
    private fun setStatusBarColor(colorRes: Int) {
        activity?.window?.apply {
            val color = ContextCompat.getColor(requireContext(), colorRes)
            statusBarColor = color
            navigationBarColor = Color.TRANSPARENT

            // Light status bar and nav bar icons unless dark mode is on
            val isDarkMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            val windowInsetsController = WindowCompat.getInsetsController(this, decorView)
            windowInsetsController.isAppearanceLightStatusBars = !isDarkMode
            windowInsetsController.isAppearanceLightNavigationBars = !isDarkMode

            // Re-apply the home backdrop on the activity root
            activity?.findViewById<ConstraintLayout>(R.id.rootLayout)?.setBackgroundResource(R.drawable.bg_home_backdrop)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupConnectButton() {
        binding.powerButton.setOnClickListener { onConnectButtonClick() }
    }

    /**
     * Listens on the parent manager for the node picker's "node_selected" result. A missing or
     * non-positive "server_id" reads as 0 and is ignored. A valid id becomes the selection, is
     * saved, and is drawn on the card together with the latency the picker sent.
     */
    private fun setupNodeSelectResultListener() {
        parentFragmentManager.setFragmentResultListener(
            "node_selected",
            viewLifecycleOwner
        ) { _, result ->
            val serverId = result.getInt("server_id")
            val serverName = result.getString("server_name")
            val country = result.getString("country")
            val latency = result.getInt("latency")
            if (serverId > 0) {
                selectedServerId = serverId
                val prefs = requireContext().getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
                prefs.edit().apply {
                    putInt("selected_server_id", serverId)
                    apply()
                }
                _binding?.run {
                    nodeLocation.text = serverName
                    // A null country is passed as an empty string to the flag lookup instead of
                    // skipping the flag update.
                    nodeFlag.text = CountryFlags.getFlagEmoji(country ?: "")
                }
                updateNodeLatency(latency)
            }
        }
    }

    /**
     * Shows at most one ban dialog at a time and forces the UI to disconnected before showing it.
     * `bannedUntil` is in epoch seconds, so it is multiplied by 1000 for `Date`; 0 or less shows
     * the unknown-until text. The dialog cannot be cancelled, so leaving it requires OK, which
     * stops the VPN.
     */
    internal fun showBanDialog(banReason: String?, bannedUntil: Long) {
        if (!isAdded || activity == null) return
        if (banDialog?.isShowing == true) return
        val hostActivity = activity ?: return
        hostActivity.runOnUiThread {
            try {
                updateUIState(STATE_DISCONNECTED)
                val reason = banReason.takeIf { !it.isNullOrBlank() } ?: getString(R.string.ban_reason_default)
                val untilStr = if (bannedUntil > 0) {
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        .format(Date(bannedUntil * 1000))
                } else {
                    getString(R.string.ban_reason_unknown)
                }
                banDialog = AlertDialog.Builder(requireContext(), R.style.Theme_SimpleVPN_Dialog)
                    .setTitle(getString(R.string.ban_title))
                    .setMessage("${getString(R.string.ban_reason_format, reason)}\n\n${getString(R.string.ban_until_format, untilStr)}")
                    .setPositiveButton(getString(R.string.dialog_ok)) { d, _ ->
                        banDialog = null
                        d.dismiss()
                        stopVpn()
                    }
                    .setCancelable(false)
                    .show()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Opens the announcement dialog at the notice the ticker is showing. The bounds check covers a
     * notice list that shrank after the index was set.
     */
    private fun showNotificationDetail() {
        viewLifecycleOwner.lifecycleScope.launch {
            val notices = VpnApiClient.noticeListFlow.value
            if (notices.isNotEmpty() && currentNotificationIndex < notices.size) {
                AnnouncementDialog.show(
                    requireActivity(),
                    notices,
                    startFrom = currentNotificationIndex
                )
            }
        }
    }

    /**
     * The "go" button opens the system notification settings; the other button and back only close
     * the dialog, and the connect continues either way.
     */
    private fun showNotificationPermissionDialog() {
        if (!isAdded || activity == null) return
        AlertDialog.Builder(requireContext(), R.style.Theme_SimpleVPN_Dialog)
            .setTitle(getString(R.string.notif_perm_title))
            .setMessage(getString(R.string.notif_perm_message))
            .setPositiveButton(getString(R.string.notif_perm_go)) { _, _ ->
                openNotificationSettings()
            }
            .setNegativeButton(getString(R.string.notif_perm_continue)) { d, _ ->
                d.dismiss()
            }
            .setCancelable(true)
            .show()
    }

    /**
     * Non-cancellable quota dialog whose confirm button stops the VPN; a second call while it is
     * showing is ignored. Exceptions while building or showing it are swallowed, so no dialog
     * appears in that case.
     */
    internal fun showTrafficExceededDialog() {
        if (!isAdded || activity == null) return
        if (trafficExceededDialog?.isShowing == true) return
        try {
            val dialog = AlertDialog.Builder(requireContext(), R.style.Theme_SimpleVPN_Dialog)
                .setTitle(getString(R.string.quota_exceeded_title))
                .setMessage(getString(R.string.quota_exceeded_message))
                .setPositiveButton(getString(R.string.dialog_confirm)) { d, _ ->
                    trafficExceededDialog = null
                    stopVpn()
                    d.dismiss()
                }
                .setCancelable(false)
                .show()
            trafficExceededDialog = dialog
        } catch (_: Exception) {
            // 忽略异常
        }
    }

    /**
     * Skips the picker once state is saved, because a fragment transaction after
     * `onSaveInstanceState` throws.
     */
    private fun showTrafficNodeDialog() {
        if (!isAdded || parentFragmentManager.isStateSaved) return
        viewLifecycleOwner.lifecycleScope.launch {
            showNodeSelect(this@FirstFragment)
        }
    }

    /**
     * A running watchdog is left alone, so repeated connecting phases do not reset the attempt
     * count. The first check comes after 1.5 s.
     */
    private fun startConnectWatchdog() {
        if (connectWatchdogRunning) return
        connectWatchdogRunning = true
        connectWatchdogAttempts = 0
        connectWatchdogHandler.postDelayed(connectWatchdogRunnable, 1500)
    }

    /**
     * Oscillates `glowOuter` alpha between 0.42 and 0.62 and `glassFace` alpha between 0.86 and
     * 1.0. Each half cycle takes 2.6 s.
     */
    private fun startGlowBreathing() {
        if (glowBreathAnimator != null) return
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 2600
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        animator.interpolator = AccelerateDecelerateInterpolator()

        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            _binding?.glowOuter?.alpha = 0.42f + (value * 0.2f)
            _binding?.glassFace?.alpha = 0.86f + (value * 0.14f)
        }

        animator.start()
        glowBreathAnimator = animator
    }

    /**
     * Shows a notice at once. When there are two or more notices, it also starts a self-reposting
     * runnable that advances the ticker every `ANNOUNCEMENT_SWITCH_INTERVAL_MS`. With a single
     * notice, no timer is started.
     */
    internal fun startNotificationScroll() {
        viewLifecycleOwner.lifecycleScope.launch {
            val notices = VpnApiClient.noticeListFlow.value
            if (notices.isNotEmpty()) {
                // The first switch advances the index before reading it, so with three notices and
                // index 0 the ticker opens on notice 1; with one notice, 1 % 1 gives 0.
                switchNotification()
                if (notices.size > 1) {
                    val handler = Handler(Looper.getMainLooper())
                    notificationSwitchTimer = handler
                    val runnable = object : Runnable {
                        override fun run() {
                            switchNotification()
                            handler.postDelayed(this, AnnouncementDialog.ANNOUNCEMENT_SWITCH_INTERVAL_MS)
                        }
                    }
                    handler.postDelayed(runnable, AnnouncementDialog.ANNOUNCEMENT_SWITCH_INTERVAL_MS)
                }
            }
        }
    }

    /**
     * Three rings grow from 0.8x to 1.6x over 2 s and restart. Their start delays of 0, 666 and
     * 1333 ms space them about a third of a cycle apart.
     */
    private fun startPulseAnimation() {
        val animator1 = ValueAnimator.ofFloat(0.8f, 1.6f)
        animator1.duration = 2000
        animator1.repeatCount = ValueAnimator.INFINITE
        animator1.repeatMode = ValueAnimator.RESTART
        animator1.interpolator = DecelerateInterpolator()
        animator1.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            _binding?.pulseRing1?.scaleX = value
            _binding?.pulseRing1?.scaleY = value
            // Fades as the ring grows: 0.5 at scale 0.8, down to 0.02 at 1.6. `maxOf` keeps alpha
            // from going negative.
            _binding?.pulseRing1?.alpha = maxOf(0f, 0.5f - (value - 0.8f) * 0.6f)
        }
        animator1.start()
        pulseAnimator1 = animator1

        val animator2 = ValueAnimator.ofFloat(0.8f, 1.6f)
        animator2.duration = 2000
        animator2.startDelay = 666
        animator2.repeatCount = ValueAnimator.INFINITE
        animator2.repeatMode = ValueAnimator.RESTART
        animator2.interpolator = DecelerateInterpolator()
        animator2.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            _binding?.pulseRing2?.scaleX = value
            _binding?.pulseRing2?.scaleY = value
            // From 0.4 at scale 0.8 to exactly 0 at 1.6.
            _binding?.pulseRing2?.alpha = maxOf(0f, 0.4f - (value - 0.8f) * 0.5f)
        }
        animator2.start()
        pulseAnimator2 = animator2

        val animator3 = ValueAnimator.ofFloat(0.8f, 1.6f)
        animator3.duration = 2000
        animator3.startDelay = 1333
        animator3.repeatCount = ValueAnimator.INFINITE
        animator3.repeatMode = ValueAnimator.RESTART
        animator3.interpolator = DecelerateInterpolator()
        animator3.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            _binding?.pulseRing3?.scaleX = value
            _binding?.pulseRing3?.scaleY = value
            // 0.3 − 0.8 × 0.4 would be −0.02 at full size, so this ring is clamped to 0 slightly
            // before the end of each cycle.
            _binding?.pulseRing3?.alpha = maxOf(0f, 0.3f - (value - 0.8f) * 0.4f)
        }
        animator3.start()
        pulseAnimator3 = animator3
    }

    /**
     * Stops any previous loop first, so only one polling chain exists. The first poll of the chain
     * fires after one interval; `onViewCreated` polls once immediately before calling this.
     */
    private fun startTrafficRefresh() {
        stopTrafficRefresh()
        trafficRefreshHandler = Handler(Looper.getMainLooper())
        trafficRefreshRunnable = object : Runnable {
            override fun run() {
                loadTrafficInfo()
                trafficRefreshHandler?.postDelayed(this, trafficRefreshIntervalMs)
            }
        }
        trafficRefreshHandler?.postDelayed(trafficRefreshRunnable!!, trafficRefreshIntervalMs)
    }

    /**
     * Runs after VPN consent. It reloads config with a forced server refresh, filters servers, and
     * adopts the filter's pick when that differs from the current selection. It then calls
     * `loadStatus`. No pick, or any exception, returns the UI to disconnected and shows an error
     * dialog.
     */
    private fun startVpn() {
        checkNotificationPermission()
        VpnApiClient.initialize(requireContext())
        lifecycleScope.launch {
            try {
                ConfigManager.loadConfig(forceServerRefresh = true)
                ConfigManager.loadConfig(forceServerRefresh = true)

                val filterResult = ConfigManager.filterServers()

                val originalServer = filterResult.selectedServer

                // A different pick means the current server was not allowed; the selection and
                // card move to the pick. The notice dialog appears only when the previous id still
                // exists in the config.
                val serverToUse = if (
                    originalServer != null &&
                    originalServer.id != selectedServerId
                ) {
                    android.util.Log.w(
                        "FirstFragment",
                        "Auto-switched server: $selectedServerId → ${originalServer.id} (level restricted)"
                    )
                    val previousServerId = selectedServerId
                    selectedServerId = originalServer.id

                    val oldServer = ConfigManager.serverConfig.value.servers
                        .find { it.id == previousServerId }

                    binding.nodeLocation.text = originalServer.name
                    binding.nodeFlag.text = CountryFlags.getFlagEmoji(originalServer.country)

                    if (oldServer != null) {
                        activity?.runOnUiThread {
                            AlertDialog.Builder(
                                requireContext(),
                                R.style.Theme_SimpleVPN_Dialog
                            )
                                .setTitle("服务器已切换")
                                .setMessage(
                                    "您的VIP等级不足以访问 \"${oldServer.name}\"，\n" +
                                    "已自动切换到 \"${originalServer.name}\"。\n\n" +
                                    "升级VIP可解锁更多高质量节点。"
                                )
                                .setPositiveButton("确定", null)
                                .show()
                        }
                    }

                    originalServer
                } else {
                    originalServer
                }

                val origCount = filterResult.originalCount

                var noNodeMessage: String? = null
                // The message depends on the unfiltered count: zero servers means no nodes at all;
                // otherwise servers existed but none passed the filter.
                if (serverToUse == null) {
                    updateUIState(STATE_DISCONNECTED)
                    withContext(Dispatchers.Main) {
                        noNodeMessage = getString(if (origCount == 0) R.string.no_nodes_available else R.string.auth_failed_message)
                    }
                    noNodeMessage?.let { noNodeMsg ->
                        activity?.runOnUiThread {
                            AlertDialog.Builder(requireContext(), R.style.Theme_SimpleVPN_Dialog)
                                .setTitle(getString(R.string.startup_failed_title))
                                .setMessage(noNodeMsg)
                                .setPositiveButton(getString(R.string.dialog_ok), null)
                                .setCancelable(false)
                                .show()
                        }
                    }
                    return@launch
                }
                loadStatus()
            } catch (e: Exception) {
                updateUIState(STATE_DISCONNECTED)
                withContext(Dispatchers.Main) {
                    val errorMsg = getString(R.string.vpn_start_failed, "${e.message}")
                    activity?.runOnUiThread {
                        AlertDialog.Builder(requireContext(), R.style.Theme_SimpleVPN_Dialog)
                            .setTitle(getString(R.string.error_title))
                            .setMessage(errorMsg)
                            .setPositiveButton(getString(R.string.dialog_ok), null)
                            .setCancelable(false)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * The intent is built on the IO dispatcher, but starting the service and updating the UI are
     * done in a Main child coroutine. `withContext` returns only after that child has finished.
     */
    internal suspend fun startVpnIO() {
        withContext(Dispatchers.IO) {
            val intent = Intent(requireContext(), MyVpnService::class.java)
            intent.putExtra("server_id", selectedServerId)

            launch(Dispatchers.Main) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(requireContext(), intent)
                } else {
                    requireContext().startService(intent)
                }
                updateUIState(STATE_CONNECTING)
            }
        }
    }

    /**
     * Listeners are removed before `cancel` so the final callback cannot write stale values. The
     * rings are then reset to scale 1 and alpha 0. The rotation is not reset here; the
     * disconnected and connected branches set it to 0 themselves.
     */
    private fun stopAllAnimations() {
        rotationAnimator?.removeAllUpdateListeners()
        rotationAnimator?.cancel()
        rotationAnimator = null

        stopNodeStatusAnimation()

        pulseAnimator1?.removeAllListeners()
        pulseAnimator1?.cancel()
        pulseAnimator1 = null

        pulseAnimator2?.removeAllListeners()
        pulseAnimator2?.cancel()
        pulseAnimator2 = null

        pulseAnimator3?.removeAllListeners()
        pulseAnimator3?.cancel()
        pulseAnimator3 = null

        stopGlowBreathing()

        scrollAnimator?.cancel()
        scrollAnimator = null

        _binding?.let {
            it.pulseRing1.scaleX = 1f
            it.pulseRing1.scaleY = 1f
            it.pulseRing1.alpha = 0f
            it.pulseRing2.scaleX = 1f
            it.pulseRing2.scaleY = 1f
            it.pulseRing2.alpha = 0f
            it.pulseRing3.scaleX = 1f
            it.pulseRing3.scaleY = 1f
            it.pulseRing3.alpha = 0f
        }
    }

    /**
     * Clears the running flag before removing callbacks; a run already executing then sees the
     * flag and does not repost.
     */
    fun stopConnectWatchdog() {
        connectWatchdogRunning = false
        connectWatchdogAttempts = 0
        connectWatchdogHandler.removeCallbacks(connectWatchdogRunnable)
    }

    /**
     * Restores `glassFace` to full opacity so the face does not stay at a mid-breath alpha;
     * `glowOuter` is left to the `updateUIState` branches.
     */
    private fun stopGlowBreathing() {
        glowBreathAnimator?.removeAllUpdateListeners()
        glowBreathAnimator?.cancel()
        glowBreathAnimator = null
        _binding?.glassFace?.alpha = 1f
    }

    private fun stopNodeStatusAnimation() {
        nodeStatusAnimator?.removeAllUpdateListeners()
        nodeStatusAnimator?.cancel()
        nodeStatusAnimator = null
    }

    /**
     * Removing every callback on the ticker handler also drops the self-reposting runnable, whose
     * reference is not kept.
     */
    private fun stopNotificationScroll() {
        notificationSwitchTimer?.removeCallbacksAndMessages(null)
        notificationSwitchTimer = null
    }

    /**
     * Clearing both the runnable and the handler makes a later `startTrafficRefresh` build a fresh
     * chain.
     */
    private fun stopTrafficRefresh() {
        trafficRefreshRunnable?.let { trafficRefreshHandler?.removeCallbacks(it) }
        trafficRefreshHandler?.removeCallbacksAndMessages(null)
        trafficRefreshHandler = null
        trafficRefreshRunnable = null
    }

    /**
     * Sends the STOP action and shows disconnected immediately, without waiting for the service to
     * confirm.
     */
    private fun stopVpn() {
        val context = requireContext()
        val intent = Intent(context, MyVpnService::class.java).apply {
            action = "com.norritro.vpn.STOP"
        }
        context.startService(intent)
        updateUIState(STATE_DISCONNECTED)
    }

    /**
     * Advances the ticker by one, wrapping with modulo: with three notices the index runs 1, 2, 0,
     * 1, and so on. An empty list leaves the ticker unchanged.
     */
    private fun switchNotification() {
        if (_binding == null) return
        viewLifecycleOwner.lifecycleScope.launch {
            val notices = VpnApiClient.noticeListFlow.value
            if (notices.isEmpty()) {
                return@launch
            }
            currentNotificationIndex = (currentNotificationIndex + 1) % notices.size
            val notice = notices[currentNotificationIndex]

            _binding?.let { binding ->
                binding.notificationText.text = notice.title
            }
        }
    }

    /**
     * Maps every `VpnStateManager` state onto the three UI outcomes with `force = true`, so the
     * views are redrawn even when `vpnState` already matches. The connected and idle-like cases
     * also query the service, so a missed broadcast can be corrected.
     */
    private fun syncUIFromVpnStateManager() {
        if (!isAdded || _binding == null) return
        val state = VpnStateManager.currentState
        when (state) {
            is ConnectedState -> {
                updateUIState(STATE_CONNECTED, force = true)
                // 冷启动：广播可能因时序问题未收到，主动查询 VPN Service 实际状态
                queryVpnServiceState()
            }
            is ConnectingState, is VpnEstablishedState, is XrayStartingState,
            is CoreStartedState, is VerifyingState, is ReconnectingState -> updateUIState(STATE_CONNECTING, force = true)
            is DisconnectingState -> updateUIState(STATE_DISCONNECTED, force = true)
            is DisconnectedState, is ErrorState, is IdleState -> {
                updateUIState(STATE_DISCONNECTED, force = true)
                queryVpnServiceState()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun updateNodeLatency(latency: Int) {
        val b = _binding ?: return
        val signalBar4 = b.signalBar4
        val signalBar3 = b.signalBar3
        val signalBar2 = b.signalBar2
        val signalBar1 = b.signalBar1
        val nodeDelay = b.nodeDelay

        // Bars are made INVISIBLE rather than GONE so the card layout keeps its width.
        if (latency <= 0) {
            nodeDelay.text = "--"
            nodeDelay.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_subtitle))
            signalBar1.visibility = View.INVISIBLE
            signalBar2.visibility = View.INVISIBLE
            signalBar3.visibility = View.INVISIBLE
            signalBar4.visibility = View.INVISIBLE
            return
        }

        nodeDelay.text = "${latency}ms"

        val colorRes = when {
            latency < 60 -> R.color.node_latency_green
            latency < 120 -> R.color.node_latency_orange
            else -> R.color.node_latency_red
        }
        nodeDelay.setTextColor(ContextCompat.getColor(requireContext(), colorRes))

        val signalRes = when {
            latency < 60 -> R.color.node_signal_bar_green
            latency < 120 -> R.color.node_signal_bar_orange
            else -> R.color.node_signal_bar_red
        }
        val signalColor = ContextCompat.getColor(requireContext(), signalRes)
        signalBar1.setBackgroundColor(signalColor)
        signalBar2.setBackgroundColor(signalColor)
        signalBar3.setBackgroundColor(signalColor)
        signalBar4.setBackgroundColor(signalColor)

        val bars = when {
            latency < 60 -> 4
            latency < 120 -> 3
            else -> 2
        }

        signalBar1.visibility = View.VISIBLE
        signalBar2.visibility = View.VISIBLE
        signalBar3.visibility = if (bars >= 3) View.VISIBLE else View.INVISIBLE
        signalBar4.visibility = if (bars >= 4) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Replaces the probing pulse with the given IP and the tap-to-copy hint. All parts start
     * transparent and fade in over 600 ms.
     */
    internal fun updateNodeStatusConnected(ip: String?) {
        val b = _binding ?: return
        val nodeStatusHint = b.nodeStatusHint
        val nodeIp = b.nodeIp
        val ivStatusDot = b.ivStatusDot

        stopNodeStatusAnimation()
        ivStatusDot.visibility = View.VISIBLE

        nodeIp.text = ip
        nodeStatusHint.text = getString(R.string.node_tap_to_copy)

        nodeIp.alpha = 0f
        nodeStatusHint.alpha = 0f
        ivStatusDot.alpha = 0f
        b.nodeStatusLayout.animate().alpha(1f).setDuration(600).start()
        nodeIp.animate().alpha(1f).setDuration(600).start()
        nodeStatusHint.animate().alpha(1f).setDuration(600).start()
        ivStatusDot.animate().alpha(1f).setDuration(600).start()
    }

    /**
     * Hides the status dot and pulses the IP and hint text between 40% and full opacity, once per
     * second each way, until another node-status update stops it.
     */
    private fun updateNodeStatusConnecting() {
        val b = _binding ?: return
        val nodeStatusHint = b.nodeStatusHint
        val nodeIp = b.nodeIp
        val ivStatusDot = b.ivStatusDot

        stopNodeStatusAnimation()
        ivStatusDot.visibility = View.GONE
        nodeIp.text = getString(R.string.node_probing)
        nodeStatusHint.text = getString(R.string.node_probing_sub)

        val animator = ValueAnimator.ofFloat(0.4f, 1.0f)
        animator.duration = 1000
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { anim ->
            val value = anim.animatedValue as Float
            nodeIp.alpha = value
            nodeStatusHint.alpha = value
        }
        animator.start()
        nodeStatusAnimator = animator
    }

    @SuppressLint("SetTextI18n")
    private fun updateNodeStatusDisconnected() {
        val b = _binding ?: return
        val nodeStatusHint = b.nodeStatusHint
        val nodeIp = b.nodeIp
        val ivStatusDot = b.ivStatusDot

        stopNodeStatusAnimation()
        ivStatusDot.visibility = View.GONE
        nodeIp.text = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022"
        nodeIp.alpha = 1f
        nodeStatusHint.text = getString(R.string.node_status_untested)
        nodeStatusHint.alpha = 1f
    }

    /**
     * When `totalBytes` is 0 or less the plan is shown as unlimited. Otherwise remaining is
     * clamped at zero. For example, 6 GiB used of 5 GiB shows 0 remaining and the used text in the
     * error color. The values are also stored in the `current*` fields.
     */
    fun updatePackageTrafficDisplay(usedBytes: Long, totalBytes: Long, trafficExceeded: Boolean) {
        val b = _binding ?: return
        val remaining = b.remainingTraffic
        val total = b.totalTraffic
        val used = b.usedTraffic
        if (!isAdded) return
        currentUsedBytes = usedBytes
        currentTotalBytesLimit = totalBytes
        currentTrafficExceeded = trafficExceeded
        used.text = VpnApiClient.formatBytes(usedBytes)
        if (totalBytes > 0) {
            total.text = VpnApiClient.formatBytes(totalBytes)
            val remainingBytes = totalBytes - usedBytes
            remaining.text = VpnApiClient.formatBytes(maxOf(0L, remainingBytes))
            if (trafficExceeded || usedBytes >= totalBytes) {
                used.setTextColor(ContextCompat.getColor(requireContext(), R.color.error))
            } else {
                used.setTextColor(ContextCompat.getColor(requireContext(), R.color.success))
            }
        } else {
            total.text = "∞"
            remaining.text = "∞"
        }
    }

    /**
     * Update UI for the given VPN state; force re-applies the state even when unchanged
     */
    fun updateUIState(state: Int, force: Boolean = false) {
        // Allow forced updates for initialization and critical state changes,
        // or when state actually differs from current
        if (!force && vpnState == state) return

        // Unknown codes fall through; `vpnState` still takes the value, but no branch below draws
        // anything for it.
        when (state) {
            STATE_DISCONNECTED, STATE_CONNECTING, STATE_CORE_STARTED, STATE_CONNECTED, STATE_VPN_ESTABLISHED,
            STATE_XRAY_STARTING, STATE_VERIFYING, STATE_RECONNECTING -> {
                // Valid state, continue
            }
            else -> {
                "UNKNOWN($state)"
            }
        }

        // Stored before the binding check, so a state that arrives while the view is gone is
        // remembered for the next sync.
        vpnState = state

        val b = _binding ?: return
        val logo = b.ivLogo
        val pulseRing3 = b.pulseRing3
        val pulseRing2 = b.pulseRing2
        val pulseRing1 = b.pulseRing1
        val statusText = b.statusSubtitle
        val shield = b.ivShield
        val glowOuter = b.glowOuter
        val powerButton = b.powerButton
        val statusTitle = b.status
        val buttonIcon = b.ivBtnIcon

        when (state) {
            // Stops the watchdog and every animation, draws the idle look, and clears both speed
            // texts.
            STATE_DISCONNECTED -> {
                stopConnectWatchdog()

                stopAllAnimations()

                statusTitle.text = getString(R.string.status_disconnected)
                statusText.text = getString(R.string.status_disconnected_subtitle)
                statusTitle.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.text_status_disconnected)
                )
                shield.visibility = View.GONE
                logo.setImageResource(R.drawable.ic_logo_disconnected)
                applyHomeBackdrop()
                setStatusBarColor(R.color.bg_disconnected)
                setBottomNavBackground(R.color.bottom_nav_bg)
                setCardBackground(R.color.card_bg)
                powerButton.visibility = View.VISIBLE
                powerButton.setConnectState(ConnectState.DISCONNECTED)
                buttonIcon.setImageResource(R.drawable.ic_power_symbol)
                buttonIcon.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.btn_disconnected_icon),
                    PorterDuff.Mode.SRC_IN
                )
                buttonIcon.rotation = 0f

                glowOuter.visibility = View.VISIBLE
                glowOuter.animate().alpha(0.28f).setDuration(400).start()

                pulseRing1.visibility = View.GONE
                pulseRing2.visibility = View.GONE
                pulseRing3.visibility = View.GONE

                b.uploadSpeed.text = ""
                b.downloadSpeed.text = ""

                updateNodeStatusDisconnected()
            }

            // All six intermediate phases look the same. The watchdog start is guarded, so moving
            // between phases does not reset it, while the spin animation is restarted on each
            // phase change.
            STATE_CONNECTING, STATE_CORE_STARTED, STATE_VPN_ESTABLISHED, STATE_XRAY_STARTING, STATE_VERIFYING, STATE_RECONNECTING -> {
                startConnectWatchdog()

                // Stopping first keeps animators from stacking when the state changes without
                // passing through disconnected.
                stopAllAnimations()
                statusTitle.text = getString(R.string.status_connecting)
                statusText.text = getString(R.string.status_connecting_subtitle)
                statusTitle.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.text_status_connected)
                )
                shield.visibility = View.GONE
                applyHomeBackdrop()
                setStatusBarColor(R.color.bg_disconnected)
                setBottomNavBackground(R.color.bottom_nav_bg)
                setCardBackground(R.color.card_bg)
                powerButton.visibility = View.VISIBLE
                powerButton.setConnectState(ConnectState.CONNECTING)
                buttonIcon.setImageResource(R.drawable.ic_power_symbol)
                buttonIcon.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.connect_icon_connecting),
                    PorterDuff.Mode.SRC_IN
                )
                glowOuter.visibility = View.VISIBLE
                glowOuter.animate().alpha(0.35f).setDuration(400).start()

                pulseRing1.visibility = View.GONE
                pulseRing2.visibility = View.GONE
                pulseRing3.visibility = View.GONE
                animateConnecting()
                updateNodeStatusConnecting()
            }

            // Shows the shield and the three pulse rings, starts breathing, and begins resolving
            // the real IP. That IP replaces the probing text only when the lookup returns
            // something.
            STATE_CONNECTED -> {
                stopConnectWatchdog()

                stopAllAnimations()
                statusTitle.text = getString(R.string.status_connected)
                statusText.text = getString(R.string.status_connected_subtitle)
                statusTitle.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.text_status_connected)
                )
                shield.visibility = View.VISIBLE
                logo.setImageResource(R.drawable.ic_logo_connected)
                shield.setImageResource(R.drawable.ic_logo_connected)
                applyHomeBackdrop()
                setStatusBarColor(R.color.bg_disconnected)
                setBottomNavBackground(R.color.bottom_nav_bg)
                setCardBackground(R.color.card_bg)
                powerButton.visibility = View.VISIBLE
                powerButton.setConnectState(ConnectState.CONNECTED)
                buttonIcon.setImageResource(R.drawable.ic_power_symbol)
                buttonIcon.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.connect_icon_connected),
                    PorterDuff.Mode.SRC_IN
                )
                buttonIcon.rotation = 0f

                glowOuter.visibility = View.VISIBLE
                glowOuter.animate().alpha(0.5f).setDuration(600).start()

                pulseRing1.visibility = View.VISIBLE
                pulseRing2.visibility = View.VISIBLE
                pulseRing3.visibility = View.VISIBLE
                startPulseAnimation()
                // `stopAllAnimations` above nulled the breathing animator, so its guard lets it
                // start again here.
                startGlowBreathing()

                resolveAndShowRealIp()
            }
        }

    }

    /**
     * Update UI with config from StateFlow — propagates server config to the UI components
     */
    internal fun updateUIWithConfig() {
        // Ensures the card shows a server that is in the current config. If the selection is
        // missing, the recommended server is chosen and saved. If there is no recommendation, the
        // selection and its pref are cleared. An empty server list resets the card to the no-nodes
        // text but keeps the saved pref.
        if (!isAdded || context == null || _binding == null) return
        viewLifecycleOwner.lifecycleScope.launch {
            val serverConfig = ConfigManager.serverConfig.value
            val servers = serverConfig.servers

            if (servers.isNotEmpty()) {
                // 检查当前选中的服务器是否仍然存在于配置中
                val currentServerId = selectedServerId
                // Ids of 0 or less count as unset, even if the list contains such an id.
                val serverStillExists = currentServerId > 0 && servers.any { it.id == currentServerId }

                // 如果服务器不存在或未设置，选择服务器（优先推荐节点）
                if (!serverStillExists) {
                    val recommendedServer = withContext(Dispatchers.IO) {
                        ConfigManager.getRecommendedServer()
                    }

                    recommendedServer?.let {
                        selectedServerId = it.id
                        // 保存选中的服务器 ID 到持久化存储
                        val prefs = requireContext().getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
                        prefs.edit().apply {
                            putInt("selected_server_id", it.id)
                            apply()
                        }
                        binding.nodeLocation.text = it.name
                        binding.nodeFlag.text = CountryFlags.getFlagEmoji(it.country)
                        updateNodeLatency(getLatencyForServer(it.id))
                    } ?: run {
                        // 没有可用的服务器，重置状态
                        selectedServerId = -1
                        val prefs = requireContext().getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
                        prefs.edit().apply {
                            remove("selected_server_id")
                            apply()
                        }
                        binding.nodeLocation.text = getString(R.string.appearance_no_nodes)
                        binding.nodeFlag.text = getString(R.string.country_flag_default)
                        updateNodeLatency(-1)
                    }
                } else {
                    val server = servers.find { it.id == currentServerId }
                    server?.let {
                        binding.nodeLocation.text = it.name
                        binding.nodeFlag.text = CountryFlags.getFlagEmoji(it.country)
                        updateNodeLatency(getLatencyForServer(it.id))
                    } ?: run {
                        // 服务器不存在，重置状态
                        selectedServerId = -1
                        binding.nodeLocation.text = getString(R.string.appearance_no_nodes)
                        binding.nodeFlag.text = getString(R.string.country_flag_default)
                        updateNodeLatency(-1)
                    }
                }
            } else {
                // 服务器配置为空，重置状态
                selectedServerId = -1
                binding.nodeLocation.text = getString(R.string.appearance_no_nodes)
                binding.nodeFlag.text = getString(R.string.country_flag_default)
                updateNodeLatency(-1)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is created here and released in `onDestroyView`, matching the view's
        // lifetime rather than the fragment's.
        _binding = FragmentFirstBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Cleanup order: unregister receivers, dismiss dialogs, stop the animation, ticker, polling
     * and watchdog loops, and only then drop the binding. Each unregister is wrapped in try
     * because it throws for a receiver that is not registered.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        try { requireContext().unregisterReceiver(vpnStateReceiver) } catch (e: Exception) { }
        try { requireContext().unregisterReceiver(trafficReceiver) } catch (e: Exception) { }

        try { trafficExceededDialog?.dismiss() } catch (e: Exception) { }
        trafficExceededDialog = null

        try { banDialog?.dismiss() } catch (e: Exception) { }
        banDialog = null

        stopAllAnimations()
        stopNotificationScroll()
        stopTrafficRefresh()
        stopConnectWatchdog()

        _binding = null
    }

    /**
     * Every return to the screen re-syncs the state, reloads the saved node and the traffic,
     * reapplies the bar colors, and re-samples the glass backdrops.
     */
    override fun onResume() {
        super.onResume()
        syncUIFromVpnStateManager()
        refreshHomeNodeFromPrefs()
        loadTrafficInfo()
        restoreSystemBarColors()
        scheduleGlassBackdropRefresh()
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VpnApiClient.initialize(requireContext())

        // Init APK install helper with the install permission launcher
        apkInstallHelper = UpdateDialogController(requireActivity(), installPermissionLauncher)

        setupConnectButton()

        // 首页用滚动容器盛放卡片，随内容滚动时重新抓取横向背景
        binding.scrollHome.setOnScrollChangeListener { _, _, _, _, _ ->
            refreshGlassBackdrops()
        }

        binding.nodeCard.setOnClickListener {
            showTrafficNodeDialog()
        }

        binding.nodeStatusLayout.setOnClickListener {
            copyNodeIp()
        }

        binding.notificationLayout.setOnClickListener {
            showNotificationDetail()
        }
        binding.announcement.setOnClickListener {
            showNotificationDetail()
        }

        fetchRemoteConfig()
        startNotificationScroll()
        observeVpnStateFlow()

        // Register BroadcastReceiver for state changes from VPN Service
        val stateFilter = IntentFilter("com.norritro.vpn.STATE_CHANGED")
        // API 33+ requires an exported flag on dynamic receivers; NOT_EXPORTED limits them to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                requireContext(), vpnStateReceiver, stateFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            requireContext().registerReceiver(vpnStateReceiver, stateFilter)
        }

        // Register BroadcastReceiver for traffic updates from VPN Service
        val trafficFilter = IntentFilter("com.norritro.vpn.TRAFFIC_UPDATE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                requireContext(), trafficReceiver, trafficFilter, ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            requireContext().registerReceiver(trafficReceiver, trafficFilter)
        }

        observeTrafficData()
        viewLifecycleOwner.lifecycleScope.launch { collectTrafficFlow() }

        // 初始延迟取自已保存的 selectedServerId
        val savedPrefs = requireContext().getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
        // With no saved node, 0 is passed, which shows the latency as unknown.
        val savedServerId = savedPrefs.getInt("selected_server_id", -1)
        val initialSignals = if (savedServerId > 0) {
            getLatencyForServer(savedServerId)
        } else {
            0
        }
        updateNodeLatency(initialSignals)

        // Sync UI with the state manager's current state
        syncUIFromVpnStateManager()

        loadTrafficInfo()
        startTrafficRefresh()
        refreshHomeNodeFromPrefs()
        setupNodeSelectResultListener()
    }
}
