/*
 * Exercises AppFilterActivity against three packages installed into the shadow package manager
 * before each test. The checks cover the sorted list, the delayed search, select all and none, row
 * toggles, the mode cycle saved through AppFilterPrefs, pruning of removed packages, the
 * empty-list hint and the restart request to MyVpnService. Every screen is opened through open,
 * which adds its controller to opened so destroy can tear it down. open polls with until, because
 * the app list is filled by work that runs off the main thread.
 */
package com.norritro.vpn

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppFilterActivityTest {
    /**
     * The application the activity runs in. The package installs made here and the preferences
     * read back through AppFilterPrefs both go through it.
     */
    private val app: Context = RuntimeEnvironment.getApplication()

    private fun install(pkg: String, label: String) {
        // nonLocalizedLabel gives the name the list shows, so names can be compared without string
        // resources.
        val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
    }

    private val opened = mutableListOf<ActivityController<AppFilterActivity>>()

    /** Destroyed, so no screen of this class stays registered with AppCompat for later tests. */
    @After
    fun destroy() = opened.forEach { it.pause().stop().destroy() }

    @Before
    fun installApps() {
        install("org.example.zeta", "Zeta")
        install("org.example.alpha", "alpha Mail")
        install("com.chrome.like", "Browser")
    }

    /** Opens the screen and waits until the IO load has put its adapter on the list. */
    private fun open(expectApps: Boolean = true): AppFilterActivity {
        // The controller is added to opened before setup runs, so it is torn down even if setup or
        // the wait below fails.
        val activity = Robolectric.buildActivity(AppFilterActivity::class.java).also { opened += it }.setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A set adapter is not enough on its own. The list must also be non-empty, or empty when
        // expectApps is false, for the test that has no other apps.
        until { list.adapter != null && activity.filteredApps.isNotEmpty() == expectApps }
        // Lays the RecyclerView out by hand, so view holders exist for the later
        // findViewHolderForAdapterPosition calls.
        layout(activity)
        return activity
    }

    /** Runs the main looper until the work started on Dispatchers.IO has come back to it. */
    private fun until(done: () -> Boolean) {
        // The loop allows at most 250 rounds of a 20 ms sleep, about 5 s, before it fails. The
        // condition is checked before the first sleep, so a condition that already holds returns
        // at once.
        repeat(250) {
            if (done()) return
            Thread.sleep(20)
            // Each round runs the tasks queued on the main looper, which is where results posted
            // back from the background load arrive.
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("timed out")
    }

    private fun layout(activity: AppFilterActivity) {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // measure(0, 0) passes an UNSPECIFIED spec of size 0. The 5000px height leaves room to
        // bind rows for the three apps and any other packages the environment lists.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
    }

    private fun names(activity: AppFilterActivity) = activity.filteredApps.map { it.name }

    private fun text(activity: AppFilterActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun count(n: Int) = app.getString(R.string.app_filter_selected_count, n)

    @Test
    fun listsInstalledAppsSortedByNameWithoutItself() {
        val activity = open()
        // Other packages may be present, so only the order of the three installed here is checked.
        // 'alpha Mail' coming before 'Browser' shows that the sort ignores case.
        assertEquals(listOf("alpha Mail", "Browser", "Zeta"), names(activity).filter { it in setOf("alpha Mail", "Browser", "Zeta") })
        // The app's own package must not appear even in allApps, before any search filtering.
        assertTrue(activity.allApps.none { it.packageName == app.packageName })
        assertEquals(activity.filteredApps.size, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // Checks that the whole list is sorted by lowercase name, not only the three installed
        // apps.
        assertEquals(names(activity).sortedBy { it.lowercase() }, names(activity))
    }

    /** Search waits 200 ms after the last keystroke; select all takes only what the search shows; a row tap toggles and counts. */
    @Test
    fun searchSelectAllAndRowToggle() {
        val activity = open()
        val search = activity.findViewById<SearchView>(R.id.searchView)
        val total = activity.filteredApps.size
        // The upper-case 'CHROME' matches 'Browser' only through its package name com.chrome.like.
        // So matching covers package names and ignores case.
        search.setQuery("CHROME", false)
        // At 199 ms the filter has not run yet. The next 1 ms reaches the 200 ms delay and applies
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199))
        assertEquals(total, activity.filteredApps.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf("Browser"), names(activity))
        // The space stays part of the query, and only 'alpha Mail' contains 'a m'.
        search.setQuery("a m", false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("alpha Mail"), names(activity))

        // The mode is tapped once before select all. Select all then takes only the single app the
        // search leaves.
        activity.findViewById<TextView>(R.id.tvMode).performClick()
        activity.findViewById<TextView>(R.id.btnSelectAll).performClick()
        assertEquals(setOf("org.example.alpha"), activity.selectedPackages)
        assertEquals(count(1), text(activity, R.id.tvAppCount))

        // Clearing the search also waits out the 200 ms delay. Then the list is laid out again so
        // rows for the full list get bound.
        search.setQuery("", false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        layout(activity)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val zeta = activity.filteredApps.indexOfFirst { it.packageName == "org.example.zeta" }
        // Scrolling and laying out again gives the Zeta row a bound view holder before it is
        // clicked.
        list.scrollToPosition(zeta); layout(activity)
        // A row tap adds its package to the existing selection, so the count goes from 1 to 2.
        list.findViewHolderForAdapterPosition(zeta)!!.itemView.performClick()
        assertEquals(setOf("org.example.alpha", "org.example.zeta"), activity.selectedPackages)
        assertEquals(count(2), text(activity, R.id.tvAppCount))
        // The count drops to 0, so select none clears every selection, not only the rows on
        // screen.
        activity.findViewById<TextView>(R.id.btnSelectNone).performClick()
        assertEquals(count(0), text(activity, R.id.tvAppCount))
    }

    /** Mode cycles Off -> Blacklist -> Whitelist; each is saved with the list and read back when the screen reopens. */
    @Test
    fun eachModeIsSavedAndReadBack() {
        // Each pass reopens on the mode saved before and taps the mode once.
        for (mode in listOf(AppFilterMode.BLACKLIST, AppFilterMode.WHITELIST, AppFilterMode.NONE)) {
            // Starting from NONE, single taps give BLACKLIST, then WHITELIST, then NONE, which is
            // the order of the list. The first pass relies on nothing having been saved yet.
            val activity = open()
            // Select none runs first, so the saved list holds only zeta whatever the previous pass
            // saved.
            activity.findViewById<TextView>(R.id.btnSelectNone).performClick()
            // The set is changed directly rather than through a row tap.
            activity.selectedPackages.add("org.example.zeta")
            activity.findViewById<TextView>(R.id.tvMode).performClick()
            // Save writes both the mode and the list, then finishes the screen.
            activity.findViewById<TextView>(R.id.btnSave).performClick()
            assertTrue(activity.isFinishing)
            assertEquals(mode, AppFilterPrefs.getFilterMode(app))
            assertEquals(listOf("org.example.zeta"), AppFilterPrefs.getFilterList(app))

            // The new screen must show the label of the saved mode and restore the saved
            // selection.
            val reopened = open()
            val label = mapOf(AppFilterMode.NONE to R.string.app_filter_off, AppFilterMode.BLACKLIST to R.string.app_filter_blacklist,
                AppFilterMode.WHITELIST to R.string.app_filter_whitelist)[mode]!!
            assertEquals(app.getString(label), text(reopened, R.id.tvMode))
            assertEquals(setOf("org.example.zeta"), reopened.selectedPackages)
        }

        // An empty whitelist is saved as off.
        val activity = open()
        activity.findViewById<TextView>(R.id.btnSelectNone).performClick()
        // Two taps from NONE reach WHITELIST.
        repeat(2) { activity.findViewById<TextView>(R.id.tvMode).performClick() }
        assertEquals(app.getString(R.string.app_filter_whitelist), text(activity, R.id.tvMode))
        activity.findViewById<TextView>(R.id.btnSave).performClick()
        // The label showed Whitelist, but the stored mode is NONE, so here the shown mode and the
        // saved mode differ.
        assertEquals(AppFilterMode.NONE, AppFilterPrefs.getFilterMode(app))
        assertEquals(emptyList<String>(), AppFilterPrefs.getFilterList(app))
    }

    @Test
    fun uninstalledPackagesArePrunedFromTheSavedList() {
        // One of the two saved packages is not installed. Opening the screen must drop it from
        // both the stored list and the selection.
        AppFilterPrefs.saveFilterList(app, listOf("org.example.zeta", "org.example.gone"))
        val activity = open()
        // open waits only for the list, so this waits until both the stored list and the selection
        // have shrunk to one.
        until { AppFilterPrefs.getFilterList(app).size == 1 && activity.selectedPackages.size == 1 }
        assertEquals(listOf("org.example.zeta"), AppFilterPrefs.getFilterList(app))
        assertEquals(setOf("org.example.zeta"), activity.selectedPackages)
        assertEquals(count(1), text(activity, R.id.tvAppCount))
    }

    /** With no other app visible the permission hint shows; it leads to this app's settings page. */
    @Test
    fun emptyListShowsThePermissionHintThatOpensAppSettings() {
        // With the three apps removed and the app itself never listed, open expects an empty list.
        listOf("org.example.zeta", "org.example.alpha", "com.chrome.like").forEach { shadowOf(app.packageManager).deletePackage(it) }
        val activity = open(expectApps = false)
        val hint = activity.findViewById<TextView>(R.id.tvPermissionHint)
        assertEquals(View.VISIBLE, hint.visibility)
        hint.performClick()
        // A tap on the hint first shows a dialog. Its positive button is what starts the settings
        // screen.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        // The data is 'package:' followed by this app's own package.
        assertEquals("package:" + app.packageName, started.dataString)
    }

    /** Save while connected asks the service to restart, and the config it then builds carries the saved filter. */
    @Test
    fun saveWhileConnectedRestartsTheVpnWithTheFilterInItsConfig() {
        // The restart intent must carry this id as server_id.
        app.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).edit().putInt("last_server_id", 5).commit()
        // VpnStateManager is shared static state. ConnectedState makes save send the restart, and
        // the finally block returns it to IdleState so later tests do not start out connected.
        VpnStateManager.updateStateFromBroadcast(ConnectedState)
        try {
            val activity = open()
            activity.selectedPackages.add("org.example.zeta")
            // Two taps from NONE make this a whitelist holding only zeta.
            repeat(2) { activity.findViewById<TextView>(R.id.tvMode).performClick() }
            activity.findViewById<TextView>(R.id.btnSave).performClick()
            // nextStartedService only records the intent; the service does not run. buildConfig is
            // therefore called directly below to see what it reads from the saved filter.
            val restart = shadowOf(activity).nextStartedService
            assertEquals(MyVpnService.ACTION_RESTART_VPN, restart.action)
            assertEquals(5, restart.getIntExtra("server_id", -1))
        } finally {
            VpnStateManager.updateStateFromBroadcast(IdleState.INSTANCE)
        }
        val server = ServerConfig(5, "Node A", "JP", "127.0.0.1", 8443, "vless", "4e231597-40fa-480e-9102-8e1273f53e7f",
            "", "none", "tcp", "none", "", "", "", "", "", false)
        // buildConfig on a newly built service reads the filter saved by the activity through the
        // same application preferences.
        val config = Robolectric.buildService(MyVpnService::class.java).get().buildConfig(server)
        // The first inbound must list exactly the one whitelisted package in include_package.
        val tun = JSONObject(config).getJSONArray("inbounds").getJSONObject(0)
        assertEquals("org.example.zeta", tun.getJSONArray("include_package").getString(0))
        assertEquals(1, tun.getJSONArray("include_package").length())
    }
}
