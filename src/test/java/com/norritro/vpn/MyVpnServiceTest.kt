/*
 * Runs MyVpnService under Robolectric against an in-process BackendServer fed from a temp
 * data.json, with ShadowVpnBuilder recording what the service asks the VPN builder for. setUp
 * resets shared singletons (ShadowVpnBuilder, VpnStateManager and ConfigManager's static
 * appContext), registers a device, gives it paid time through PaidTime and only then fetches
 * config, so the order of those calls matters. connect() starts the service for node 5 and polls
 * the broadcast history until a Connected state name appears. Each test then stops the service,
 * one with a direct ACTION_STOP intent and one through the notification action's broadcast, and
 * waits for DisconnectedState and stopSelf.
 */
package com.norritro.vpn

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime

/**
 * MyVpnService on Robolectric, against the backend stand-in and the tunnel core stand-in: connect and
 * traffic, and STOP from the notification (the backend's kick and ban signals: FirstFragmentTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowVpnBuilder::class])
class MyVpnServiceTest {
    private lateinit var ctx: Application
    private lateinit var dataFile: Path
    private lateinit var backend: BackendServer
    /**
     * Device uid returned by registration; writeData uses it as the key of the users map so
     * traffic counters land on this device.
     */
    private lateinit var uid: String

    @Before
    fun setUp() {
        ctx = RuntimeEnvironment.getApplication()
        // ShadowVpnBuilder keeps static last-seen values, so clearing them first keeps an earlier
        // test's tun settings from passing this test's assertions.
        ShadowVpnBuilder.reset()
        // VpnStateManager outlives each test, and waitFor reads its currentState, so a
        // Disconnected state left by an earlier test would end a wait at once.
        VpnStateManager.updateStateFromBroadcast(IdleState.INSTANCE)
        val dir = Files.createTempDirectory("backend")
        dataFile = dir.resolve("data.json")
        writeData("{}")
        // The server listens on the port taken from BuildConfig.API_BASE_URL, so the app's client
        // reaches it unchanged; it has to be up before registerDevice below.
        backend = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, dataFile, dir.resolve("work"), BuildConfig.CONFIG_AES_KEY)
        VpnApiClient.initialize(ctx)
        // ConfigManager keeps the first Application it is given; each test has a new one.
        ReflectionHelpers.setStaticField(ConfigManager::class.java, "appContext", ctx)
        // getOrThrow makes any registration error fail setUp, so no test runs without a uid.
        uid = runBlocking { VpnApiClient.registerDevice(ctx, "pw-123456", null).getOrThrow() }
        // A paid member: only test code can give paid time.
        PaidTime.setExpireAt(backend, uid, System.currentTimeMillis() / 1000 + 30 * 86400)
        // The config is fetched after paid time is set, with forceRefresh, so node 5 from
        // writeData is known to ConfigManager before the service starts.
        runBlocking { ConfigManager.fetchConfig(ctx, forceRefresh = true).getOrThrow() }
    }

    @After
    fun tearDown() {
        // controller stays null when a test fails before connect(), hence the safe call.
        controller?.destroy()
        backend.stop()
    }

    /**
     * Rewrites the whole file with the one fixed node (id 5) and the given users JSON, so each
     * call replaces the users map rather than merging into it.
     */
    private fun writeData(users: String) {
        // The modification time is then pushed up to 100 s ahead with a random part, so two writes
        // within the same millisecond still give different times and both are picked up.
        Files.writeString(dataFile, """{"configVersion": "1",
            "nodes": [{"id": 5, "name": "Node A", "country": "JP", "address": "127.0.0.1", "port": 8443,
                       "protocol": "vless", "uuid": "4e231597-40fa-480e-9102-8e1273f53e7f", "flow": "xtls-rprx-vision",
                       "security": "reality", "publicKey": "pk5", "fingerprint": "chrome", "serverName": "www.example.com",
                       "shortId": "ab", "isRecommend": true}],
            "notifications": [], "hosts": [], "users": $users}""")
        // The stand-in re-reads its data file when the modification time changes.
        Files.setLastModifiedTime(dataFile, FileTime.fromMillis(System.currentTimeMillis() + (Math.random() * 100000).toLong()))
    }

    /**
     * Polls for up to 20 s, idling the main looper each round so posted broadcasts and callbacks
     * run while work off the main thread proceeds; the timeout message carries the current state.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; state ${VpnStateManager.currentState}")
            Thread.sleep(20)
        }
    }

    /**
     * Every ACTION_STATE_CHANGED broadcast the Application has sent, in send order, so a test can
     * assert the whole sequence; the !! fails the test on a broadcast without extra_state_name.
     */
    private fun stateNames(): List<String> = shadowOf(ctx).broadcastIntents
        .filter { it.action == VpnStateManager.ACTION_STATE_CHANGED }
        .map { it.getStringExtra("extra_state_name")!! }

    /**
     * Kept so tearDown can destroy the service even when a test fails midway.
     */
    private var controller: ServiceController<MyVpnService>? = null

    private fun connect(): ServiceController<MyVpnService> {
        // server_id 5 matches the only node writeData puts in the data file.
        val controller = Robolectric.buildService(
            MyVpnService::class.java, Intent(ctx, MyVpnService::class.java).putExtra("server_id", 5)
        )
        this.controller = controller
        // Start id 1 here; the later STOP commands use start id 2 on the same service instance.
        controller.create().startCommand(0, 1)
        // Waits on the broadcast history rather than currentState, so the state must have been
        // broadcast, not only set.
        waitFor("Connected") { "Connected" in stateNames() }
        return controller
    }

    @Test
    fun connectReachesConnectedThroughTheCoreAndStopReturnsToDisconnected() {
        val controller = connect()
        // The full path from the first broadcast: six names in this exact order, with nothing
        // repeated or skipped.
        assertEquals(
            listOf("Connecting", "XrayStarting", "VpnEstablished", "CoreStarted", "Verifying", "Connected"),
            stateNames()
        )
        // The tun the core asked for, from the config's tun inbound.
        assertEquals(listOf(SingBoxConfig.TUN_ADDRESS), ShadowVpnBuilder.lastAddresses)
        // The session label shown for the tunnel is the node's name from the data file.
        assertEquals(SingBoxConfig.TUN_MTU, ShadowVpnBuilder.lastConfig.mtu)
        assertEquals("Node A", ShadowVpnBuilder.lastConfig.session)
        assertTrue(MyVpnService.isVpnStateConnected(ctx))
        // The connected node is saved under last_server_id in vpn_prefs; -1 would mean nothing was
        // saved.
        assertEquals(5, ctx.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).getInt("last_server_id", -1))

        // A traffic poll: the backend's byte counters, and a speed from the change since the last poll.
        writeData("""{"$uid": {"uploadBytes": 300000, "downloadBytes": 900000, "totalBytesLimit": 0}}""")
        // Called directly and awaited with runBlocking, so the broadcast below exists before it is
        // read.
        runBlocking { controller.get().pollTraffic() }
        // last picks the newest traffic broadcast, the one this poll sent.
        val traffic = shadowOf(ctx).broadcastIntents.last { it.action == VpnStateManager.ACTION_TRAFFIC_UPDATE }
        assertEquals(900000L, traffic.getLongExtra("extra_down_bytes", 0))
        // Speed is only checked to be positive because its value depends on the time since the
        // previous poll, which the test does not control.
        assertTrue(traffic.getLongExtra("extra_down_speed", 0) > 0)

        // Reuses the running service with a new intent, as a second startService call would
        // deliver it.
        controller.withIntent(Intent(ctx, MyVpnService::class.java).setAction(MyVpnService.ACTION_STOP)).startCommand(0, 2)
        waitFor("Disconnected") { VpnStateManager.currentState is DisconnectedState }
        // Only the last two names are checked: Disconnecting then Disconnected after the six
        // connect states.
        assertEquals(listOf("Disconnecting", "Disconnected"), stateNames().takeLast(2))
        // stopSelf can come after the Disconnected broadcast, so it gets its own wait.
        waitFor("stopSelf") { shadowOf(controller.get()).isStoppedBySelf }
    }

    @Test
    fun stopFromTheNotificationReachesTheService() {
        val controller = connect()
        val service = controller.get()
        val notification = shadowOf(ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.single()
        val stop = notification.actions.single()
        // The action's PendingIntent is a broadcast to NotificationActionReceiver.
        val broadcast = shadowOf(stop.actionIntent).savedIntent
        assertEquals(MyVpnService.ACTION_NOTIFICATION_STOP, broadcast.action)
        NotificationActionReceiver().onReceive(ctx, broadcast)
        val stopIntent = generateSequence { shadowOf(ctx).nextStartedService }.first { it.action != MyVpnService.ACTION_QUERY_STATE }
        assertEquals(MyVpnService.ACTION_STOP, stopIntent.action)

        controller.withIntent(stopIntent).startCommand(0, 2)
        waitFor("Disconnected") { VpnStateManager.currentState is DisconnectedState }
        waitFor("stopSelf") { shadowOf(service).isStoppedBySelf }
    }
}
