/*
 * Drives FirstFragment inside MainActivity against a local BackendServer, whose data file each
 * test can rewrite, with the start intents the fragment sends replayed by hand on a MyVpnService.
 * Before each test, setUp starts the server, registers a device and picks node 5. launch keeps
 * only the nav host and the home fragment real, and runStartedService turns queued service starts
 * into startCommand calls. Backend and service work happen off the main thread, so every check
 * goes through waitFor, which keeps idling the main looper until a condition holds or 20 s pass.
 */
package com.norritro.vpn

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.PaidTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime

/** The home screen in MainActivity, on MyVpnService, the tunnel core stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowVpnBuilder::class])
class FirstFragmentTest {
    private lateinit var app: Application
    private lateinit var dataFile: Path
    private lateinit var backend: BackendServer
    /**
     * The device id returned by registerDevice. It keys the user entries written into the data
     * file and the paid time.
     */
    private lateinit var uid: String
    /**
     * Built by runStartedService on the first start and reused afterwards, so later intents reach
     * the same service. tearDown destroys it if it was built.
     */
    private var service: ServiceController<MyVpnService>? = null

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Clears what the shadowed VPN builder recorded in an earlier test, such as lastAddresses.
        ShadowVpnBuilder.reset()
        // VPN consent already given (VpnService.prepare returns null).
        ShadowVpnService.setPrepareResult(null)
        // VpnStateManager is static, so resetting it to IdleState keeps a state left by one test
        // out of the next.
        VpnStateManager.updateStateFromBroadcast(IdleState.INSTANCE)
        val dir = Files.createTempDirectory("backend")
        dataFile = dir.resolve("data.json")
        // Starts with an empty users object, so the file holds nodes and notifications but no user
        // records.
        writeData("{}")
        // Listens on the port of API_BASE_URL, so the app's own base URL reaches this server.
        backend = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, dataFile, dir.resolve("work"), BuildConfig.CONFIG_AES_KEY)
        VpnApiClient.initialize(app)
        // ConfigManager keeps the first Application it is given; each test has a new one.
        ReflectionHelpers.setStaticField(ConfigManager::class.java, "appContext", app)
        // Registration needs the running server. runBlocking holds the test thread until the uid
        // comes back, and getOrThrow fails setUp if registration fails.
        uid = runBlocking { VpnApiClient.registerDevice(app, "pw-123456", null).getOrThrow() }
        // Preselects node 5, Node A in the data file. The connect intent and the node card are
        // expected to use it.
        app.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).edit().putInt("selected_server_id", 5).commit()
    }

    private var activity: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        // Pause, stop and destroy run in that order, and only if launch ran.
        activity?.pause()?.stop()?.destroy()
        service?.destroy()
        backend.stop()
    }

    /**
     * Sets expiry to 30 days from now in epoch seconds; 30 * 86400 is 2,592,000 s.
     */
    private fun pay() = PaidTime.setExpireAt(backend, uid, System.currentTimeMillis() / 1000 + 30 * 86400)

    private fun writeData(users: String) {
        // Rewrites the whole file each time: two nodes (5 and 6), two notifications of which
        // 'Maintenance' has priority 0, and the given users object.
        Files.writeString(dataFile, """{"configVersion": "1",
            "nodes": [{"id": 5, "name": "Node A", "country": "JP", "address": "127.0.0.1", "port": 8443,
                       "protocol": "vless", "uuid": "4e231597-40fa-480e-9102-8e1273f53e7f", "security": "reality",
                       "publicKey": "pk5", "serverName": "www.example.com", "isRecommend": true},
                      {"id": 6, "name": "Node B", "country": "SG", "address": "127.0.0.1", "port": 8444,
                       "protocol": "hysteria2", "password": "pw6", "security": "tls", "serverName": "b.example.net"}],
            "notifications": [{"id": 1, "title": "Welcome", "content": "Hello there", "type": "info", "priority": 1},
                              {"id": 2, "title": "Maintenance", "content": "Node B is down on Sunday", "type": "warning", "priority": 0}],
            "hosts": [], "users": $users}""")
        // Pushes the modification time forward by a random amount of up to 100 s, so consecutive
        // rewrites are very unlikely to share a timestamp.
        Files.setLastModifiedTime(dataFile, FileTime.fromMillis(System.currentTimeMillis() + (Math.random() * 100000).toLong()))
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Each round idles the main looper, fails once 20 s have passed, then sleeps 20 ms before
        // the condition is tested again. The failure message includes the current VPN state.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; state ${VpnStateManager.currentState}")
            Thread.sleep(20)
        }
    }

    /** MainActivity with the home page; the other pages are empty fragments. */
    private fun launch(): Pair<MainActivity, FirstFragment> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).also { activity = it }
        // The factory is set before setup, because setup creates the fragments and a factory set
        // later would not be used for them.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == NavHostFragment::class.java.name || className == FirstFragment::class.java.name) {
                    super.instantiate(classLoader, className)
                } else Fragment()
        }
        val activity = controller.setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        // single() fails unless the nav host holds exactly one fragment.
        return activity to host.childFragmentManager.fragments.single() as FirstFragment
    }

    private fun text(view: TextView) = view.text.toString()

    /** The intent the home screen sent to MyVpnService, run on the service. */
    private fun runStartedService(): Intent {
        while (true) {
            var intent: Intent? = null
            // Polls until a started service is queued and keeps it in intent. Each
            // nextStartedService call removes one intent from the queue.
            waitFor("a service start") { shadowOf(app).nextStartedService?.also { intent = it } != null }
            // The first intent both creates the service and is delivered to it. Later calls reuse
            // the same controller.
            val controller = service ?: Robolectric.buildService(MyVpnService::class.java, intent).create().also { service = it }
            // Every intent is delivered with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1)
            // The home screen also asks the service for its state (QUERY_STATE) while it waits.
            if (intent!!.action != MyVpnService.ACTION_QUERY_STATE) return intent!!
        }
    }

    private fun latestDialogTitle(): String =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun powerButtonConnectsThroughTheServiceCopiesTheExitIpAndDisconnects() {
        pay()
        val (_, home) = launch()
        val b = home._binding!!
        b.powerButton.performClick()
        // The connect intent carries the node chosen in setUp.
        assertEquals(5, runStartedService().getIntExtra("server_id", -1))
        waitFor("connected") { text(b.status) == home.getString(R.string.status_connected) }
        assertTrue(VpnStateManager.currentState is ConnectedState)
        // The shadowed builder recorded the addresses the service set, and they must be
        // SingBoxConfig.TUN_ADDRESS alone.
        assertEquals(listOf(SingBoxConfig.TUN_ADDRESS), ShadowVpnBuilder.lastAddresses)

        // The expected exit IP equals node 5's address in the data file.
        waitFor("exit IP") { text(b.nodeIp) == "127.0.0.1" }
        // A tap on the node status row copies the shown IP to the clipboard.
        b.nodeStatusLayout.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("127.0.0.1", clipboard.primaryClip!!.getItemAt(0).text.toString())

        Thread.sleep(350) // the power button drops a tap within 300 ms of the last one
        b.powerButton.performClick()
        // The second tap sends ACTION_STOP instead of another connect.
        assertEquals(MyVpnService.ACTION_STOP, runStartedService().action)
        waitFor("disconnected") { VpnStateManager.currentState is DisconnectedState }
        waitFor("home disconnected") { text(b.status) == home.getString(R.string.status_disconnected) }
    }

    @Test
    fun consentFirstAsksForTheNotificationPermissionThenConnects() {
        pay()
        // A non-null prepare result makes the fragment ask for VPN consent first, through an
        // activity started for a result.
        ShadowVpnService.setPrepareResult(Intent("com.example.vpn.CONSENT"))
        // With notifications disabled, the notification permission dialog appears after consent is
        // given.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val (activity, home) = launch()
        home._binding!!.powerButton.performClick()
        val consent = shadowOf(activity).nextStartedActivityForResult
        // Returns RESULT_OK for the consent intent, as if the user had accepted.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        waitFor("permission prompt") { ShadowDialog.getLatestDialog() != null }
        assertEquals(home.getString(R.string.notif_perm_title), latestDialogTitle())
        // The connect still goes out after the prompt, with node 5.
        assertEquals(5, runStartedService().getIntExtra("server_id", -1))
    }

    @Test
    fun anUnpaidMemberIsSentToTheMemberPageInsteadOfConnecting() {
        // pay is not called, so this member has no paid time.
        val (activity, home) = launch()
        home._binding!!.powerButton.performClick()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        // A tap on the power button leads to MemberFragment together with the expired_go_activate
        // toast.
        waitFor("member page") { nav.currentDestination?.id == R.id.MemberFragment }
        assertEquals(home.getString(R.string.expired_go_activate), ShadowToast.getTextOfLatestToast())
        // No connect (the only start without an action; QUERY_STATE may have gone out).
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.none { it.action == null })
    }

    @Test
    fun trafficAndSpeedTexts() {
        // Usage is 4294967296 + 1073741824 = 5368709120 bytes = 5 * 1024^3, shown as '5.00 GB'.
        // The limit 107374182400 is 100 * 1024^3, which leaves 95.
        writeData("""{"$uid": {"uploadBytes": 1073741824, "downloadBytes": 4294967296, "totalBytesLimit": 107374182400}}""")
        val (_, home) = launch()
        val b = home._binding!!
        waitFor("traffic") { text(b.usedTraffic) == "5.00 GB" }
        assertEquals("100.00 GB", text(b.totalTraffic))
        assertEquals("95.00 GB", text(b.remainingTraffic))

        // What the service sends after each traffic poll (TrafficUpdateTask).
        app.sendBroadcast(Intent(VpnStateManager.ACTION_TRAFFIC_UPDATE).setPackage(app.packageName)
            .putExtra("extra_up_speed", 1536L).putExtra("extra_down_speed", 5242880L))
        // 1536 = 1.5 * 1024 is shown as '1.5 KB/s', and 5242880 = 5 * 1024^2 as '5.0 MB/s'. Speeds
        // show one decimal, where traffic shows two.
        waitFor("speed") { text(b.uploadSpeed) == "1.5 KB/s" }
        assertEquals("5.0 MB/s", text(b.downloadSpeed))
    }

    @Test
    fun trafficExceededShowsItsDialog() {
        // 4096 bytes are used against a 1024-byte limit, so the quota is already exceeded on the
        // first load.
        writeData("""{"$uid": {"uploadBytes": 2048, "downloadBytes": 2048, "totalBytesLimit": 1024}}""")
        val (_, home) = launch()
        waitFor("quota dialog") { ShadowDialog.getLatestDialog() != null }
        assertEquals(home.getString(R.string.quota_exceeded_title), latestDialogTitle())
    }

    /** A paid member connected from the home screen. */
    private fun connectFromHome(): FirstFragment {
        pay()
        val (_, home) = launch()
        home._binding!!.powerButton.performClick()
        runStartedService()
        // Waits on VpnStateManager rather than on the status text before the ban, kick and revoke
        // tests change anything.
        waitFor("connected") { VpnStateManager.currentState is ConnectedState }
        return home
    }

    @Test
    fun aBanFromTheBackendStopsTheTunnelAndShowsTheBanDialog() {
        val home = connectFromHome()
        // Rewritten while connected. The ban must stop the tunnel and show the ban_title dialog.
        writeData("""{"$uid": {"banned": true, "banReason": "abuse"}}""")
        waitFor("disconnected") { VpnStateManager.currentState is DisconnectedState }
        waitFor("ban dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(home.getString(R.string.ban_title), latestDialogTitle())
        waitFor("home disconnected") { text(home._binding!!.status) == home.getString(R.string.status_disconnected) }
    }

    @Test
    fun aKickFromTheBackendStopsTheTunnelAndToastsWhy() {
        val home = connectFromHome()
        // A kick must disconnect and show the vpn_max_devices toast.
        writeData("""{"$uid": {"kick": true}}""")
        waitFor("disconnected") { VpnStateManager.currentState is DisconnectedState }
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == home.getString(R.string.vpn_max_devices) }
    }

    @Test
    fun aRevokeStopsTheTunnelAndToastsCanceled() {
        val home = connectFromHome()
        // Called directly on the service kept by runStartedService, the callback VpnService
        // receives when the VPN is taken away.
        service!!.get().onRevoke()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == home.getString(R.string.vpn_canceled) }
        assertTrue(VpnStateManager.currentState is DisconnectedState)
    }

    @Test
    fun pickingANodeOnTheCard() {
        val (_, home) = launch()
        val b = home._binding!!
        // The card shows node 5, chosen in setUp.
        waitFor("node name") { text(b.nodeLocation) == "Node A" }
        b.nodeCard.performClick()
        var dialog: NodeSelectDialog? = null
        // The dialog's view exists only after its transaction runs, so the wait needs both the
        // fragment and its view.
        waitFor("node picker") {
            (home.parentFragmentManager.findFragmentByTag("NodeSelectDialog") as? NodeSelectDialog)?.also { dialog = it }?.view != null
        }
        val list = dialog!!.requireView().findViewById<RecyclerView>(Ids.rvDialogNodes)
        // Measured and laid out by hand, so position 1 has a view holder.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // Position 1 is expected to be Node B (id 6), as the assertions below check.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor("picked node") { text(b.nodeLocation) == "Node B" }
        assertEquals(6, app.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).getInt("selected_server_id", -1))
        // The delay text is whatever latency NodeLatencyCache holds for node 6, followed by 'ms'.
        assertEquals("${NodeLatencyCache.getLatency(app, 6)}ms", text(b.nodeDelay))
    }

    @Test
    fun startLoadsTheConfigIntoTheTickerDetailAndNodeCard() {
        // Nothing published before this start, and no node was picked.
        VpnApiClient.noticeListFlow.value = emptyList()
        // With no saved node, the card is expected to show Node A, the node marked isRecommend.
        app.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).edit().remove("selected_server_id").commit()
        val (_, home) = launch()
        val b = home._binding!!
        // The ticker shows 'Maintenance', the notification with priority 0 rather than 1.
        waitFor("ticker") { text(b.notificationText) == "Maintenance" }
        waitFor("recommended node") { text(b.nodeLocation) == "Node A" }
        b.notificationLayout.performClick()
        // Waits until the latest dialog is an AppCompatDialog, the kind the detail view is
        // expected to be.
        waitFor("detail") { ShadowDialog.getLatestDialog() is AppCompatDialog }
        val detail = ShadowDialog.getLatestDialog()
        assertEquals("Node B is down on Sunday", detail.findViewById<TextView>(Ids.tvDialogContent).text.toString())
    }
}
