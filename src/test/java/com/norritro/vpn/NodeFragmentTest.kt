/*
 * Drives NodeFragment inside NodeHostActivity, which inflates the app's nav graph but replaces the
 * home destination's class with a plain Fragment so only the Nodes screen does real work. setUp
 * writes four nodes to the server's data file, registers a device, points ConfigManager at this
 * test's Application and seeds cached latencies, all before the activity is built and navigated to
 * nav_nodes. Tests read the list through shownNames, which lays the RecyclerView out at a fixed
 * size so every row has a view holder, and check a choice by reading the selected_server_id the
 * fragment saves before navigating home.
 */
package com.norritro.vpn

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import backend.BackendServer
import com.gallarel.prismal.PrismalTabBar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/** Hosts the app's nav graph with a bare fragment as home, and the tab bar under its id. */
class NodeHostActivity : AppCompatActivity() {
    /**
     * Set in onCreate; tests reach the NavController and the current fragment through it.
     */
    lateinit var host: NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so AppCompat and Material widgets inflate with
        // the app's attributes.
        setTheme(R.style.Theme_SimpleVPN)
        super.onCreate(savedInstanceState)
        // The tab bar is given the glassBottomNav id, the id the test later reads its alpha from.
        val root = ConstraintLayout(this).apply { id = R.id.rootLayout }
        root.addView(FrameLayout(this).apply { id = R.id.nav_host })
        root.addView(PrismalTabBar(this).apply { id = R.id.glassBottomNav })
        setContentView(root)
        host = NavHostFragment()
        // commitNow attaches the NavHostFragment at once, so its navController exists for the
        // graph inflation on the next line.
        supportFragmentManager.beginTransaction().add(R.id.nav_host, host).setPrimaryNavigationFragment(host).commitNow()
        // nav_home's class is switched to a bare Fragment before the graph is set, so the start
        // destination builds nothing of the real home screen.
        val graph = host.navController.navInflater.inflate(R.xml.nav_graph)
        (graph.findNode(R.id.nav_home) as FragmentNavigator.Destination).setClassName(Fragment::class.java.name)
        host.navController.graph = graph
    }
}

/**
 * The Nodes tab against the backend stand-in (started on the port of BuildConfig.API_BASE_URL): the list, its tabs
 * and search, and choosing a node by smart recommend or by a row tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NodeFragmentTest {
    private lateinit var ctx: Context
    private lateinit var server: BackendServer
    private lateinit var controller: ActivityController<NodeHostActivity>
    /**
     * A getter, so it always returns the activity of the current controller.
     */
    private val activity get() = controller.get()

    private fun node(id: Int, name: String, country: String, recommend: Boolean) =
        """{"id": $id, "name": "$name", "country": "$country", "address": "127.0.0.1", "port": 8443,
            "protocol": "vless", "isRecommend": $recommend}"""

    @Before
    fun setUp() {
        ctx = RuntimeEnvironment.getApplication()
        VpnApiClient.logout(ctx)
        val dir = Files.createTempDirectory("backend")
        val data = dir.resolve("data.json")
        // Nodes 1 and 3 are recommended and both JP; node 2 is SG and node 4 is DE, neither
        // recommended.
        Files.writeString(data, """{"configVersion": "1", "nodes": [${node(1, "Tokyo A", "JP", true)},
            ${node(2, "Singapore", "SG", false)}, ${node(3, "Tokyo B", "JP", true)},
            ${node(4, "Frankfurt", "DE", false)}], "notifications": [], "hosts": [], "users": []}""")
        // Same port as BuildConfig.API_BASE_URL, so the app's client needs no other address.
        server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, data, dir.resolve("work"), BuildConfig.CONFIG_AES_KEY)
        runBlocking { VpnApiClient.registerDevice(ctx, "pw-123456", null).getOrThrow() }
        // ConfigManager keeps the first Application it saw; each test has a new one.
        ConfigManager::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(null, ctx)
        // Cached latencies: node 2 is the fastest but not recommended; node 3 is the fastest recommended one.
        ctx.getSharedPreferences("node_latency", Context.MODE_PRIVATE).edit()
            .putInt("latency_1", 65).putInt("latency_2", 31).putInt("latency_3", 40).putInt("latency_4", 50).apply()
        // setup() takes the activity through create, start and resume; the navigation and idle
        // that follow create NodeFragment's view and start its load.
        controller = Robolectric.buildActivity(NodeHostActivity::class.java).setup()
        activity.host.navController.navigate(R.id.nav_nodes)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        // The activity is torn down before the server stops.
        controller.pause().stop().destroy()
        server.stop()
    }

    /**
     * The current destination is the primary navigation fragment of the host's child manager; the
     * cast fails once navigation has moved on, for example after a row tap goes home.
     */
    private fun nodes(): NodeFragment = activity.host.childFragmentManager.primaryNavigationFragment as NodeFragment

    /**
     * idleFor moves the paused main looper's clock 20 ms so delayed posts run, and the sleep gives
     * background network threads time; it gives up after 10 s.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    private fun shownNames(): List<String> {
        val list = nodes().binding.nodesList
        // 1080 by 4000 pixels is tall enough for all four rows, so each adapter position has a
        // bound view holder and the !! below holds.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // A hidden list counts as empty, which also keeps idleUntil waiting while the list is
        // still loading.
        if (list.visibility != View.VISIBLE) return emptyList()
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvNodeName).text.toString()
        }
    }

    /**
     * The query is applied through the IME search action, as the keyboard's search key would send
     * it.
     */
    private fun search(query: String) {
        val edit = nodes().binding.searchEdit
        edit.setText(query)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun backHome() {
        // A row tap or smart recommend navigates back to nav_home, possibly after background work,
        // so this waits rather than checking once.
        idleUntil("back to home") { activity.host.navController.currentDestination?.id == R.id.nav_home }
    }

    /** What the home screen shows after coming back: the node under the saved vpn_prefs selected_server_id. */
    private fun homeNodeName(): String? {
        // -1 when no node has been saved.
        val id = ctx.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).getInt("selected_server_id", -1)
        // getServerById is a suspend call, so it is awaited with runBlocking.
        return runBlocking { ConfigManager.getServerById(id) }?.name
    }

    @Test
    fun listTabBarFadeTabsAndSearch() {
        // The default tab lists recommended nodes only: Tokyo A and Tokyo B, in data-file order.
        idleUntil("the stand-in's nodes") { shownNames().isNotEmpty() }
        assertEquals(listOf("Tokyo A", "Tokyo B"), shownNames())
        // The tab bar fades while the list scrolls and comes back when it settles.
        val bar = activity.findViewById<View>(R.id.glassBottomNav)
        // The bar dims to 0.08 as soon as the scroll starts; two seconds of looper time let the
        // scroll settle and the bar return to full alpha.
        nodes().binding.nodesList.smoothScrollBy(0, 200)
        assertEquals(0.08f, bar.alpha)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(1f, bar.alpha)

        nodes().binding.tabAllText.performClick()
        // The All tab lists all four nodes in data-file order.
        assertEquals(listOf("Tokyo A", "Singapore", "Tokyo B", "Frankfurt"), shownNames())
        // A lower-case fragment of a name matches, so matching ignores case.
        search("sing")
        assertEquals(listOf("Singapore"), shownNames())
        search("\uD83C\uDDE9\uD83C\uDDEA")
        assertEquals(listOf("Frankfurt"), shownNames())
        // "jp" is in neither Tokyo name, so it matches the country code, again ignoring case.
        search("jp")
        assertEquals(listOf("Tokyo A", "Tokyo B"), shownNames())
        // A search on the Recommend tab keeps to recommended nodes.
        nodes().binding.tabRecommendText.performClick()
        // Singapore is not recommended, so on this tab the search finds nothing and the empty
        // message is shown instead of the list.
        search("singapore")
        assertEquals(emptyList<String>(), shownNames())
        assertEquals(View.VISIBLE, nodes().binding.emptyText.visibility)
        assertEquals(ctx.getString(R.string.node_empty), nodes().binding.emptyText.text.toString())
    }

    @Test
    fun smartRecommendPicksTheFastestRecommendedNode() {
        idleUntil("the stand-in's nodes") { shownNames().isNotEmpty() }
        // Among recommended nodes, node 1 has 65 ms and node 3 has 40 ms, so node 3 (Tokyo B)
        // wins; node 2 at 31 ms is faster but is not recommended.
        nodes().binding.smartRecommendLayout.performClick()
        backHome()
        assertEquals("Tokyo B", homeNodeName())
    }

    @Test
    fun rowTapSavesTheNodeAndReturnsHome() {
        idleUntil("the stand-in's nodes") { shownNames().isNotEmpty() }
        nodes().binding.tabAllText.performClick()
        // Called only for its measure and layout, so the view holder at position 1 exists before
        // the tap.
        shownNames()
        // Position 1 on the All tab is Singapore.
        nodes().binding.nodesList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        backHome()
        assertEquals("Singapore", homeNodeName())
    }
}
