/*
 * Tests MemberFragment inside a real MainActivity against a BackendServer whose user data file
 * each test writes itself. setUp clears the client's cached session status and login, writes an
 * empty users map and starts the server on the API base URL's port. Tests then seed paid time or
 * traffic, open the page with open() and poll with waitUntil while requests run on real threads.
 * tearDown destroys the activity before stopping the server.
 */
package com.norritro.vpn

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import backend.BackendServer
import backend.PaidTime
import com.norritro.vpn.databinding.FragmentMemberBinding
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The member page against the backend stand-in; only test code here makes a member paid. */
@RunWith(RobolectricTestRunner::class)
class MemberFragmentTest {
    /**
     * This is the number of bytes in 1 GiB, 1024 * 1024 * 1024, used to seed traffic.
     */
    private val gib = 1073741824L
    private lateinit var ctx: Context
    private lateinit var dataFile: Path
    private lateinit var server: BackendServer
    private lateinit var page: FragmentMemberBinding
    private lateinit var nav: NavController
    /**
     * It is nullable so tearDown does nothing when a test never opened the activity.
     */
    private var activity: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        ctx = RuntimeEnvironment.getApplication()
        // The cached session status is cleared so a value from an earlier test cannot appear on
        // the page.
        VpnApiClient.setSessionStatusCache(null)
        VpnApiClient.logout(ctx)
        val dir = Files.createTempDirectory("backend")
        dataFile = dir.resolve("data.json")
        // The server starts with no users.
        writeUsers("{}")
        server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, dataFile, dir.resolve("work"), BuildConfig.CONFIG_AES_KEY)
    }

    @After
    fun tearDown() {
        // Destroying the activity cancels the page's requests, so none reaches the next test's stand-in.
        activity?.pause()?.stop()?.destroy()
        server.stop()
    }

    /**
     * Each call rewrites the whole file, so earlier users are replaced, not merged.
     */
    private fun writeUsers(users: String) = Files.writeString(dataFile, """{"users": $users}""")

    /**
     * This writes a users map holding only this uid's upload, download and limit byte counts.
     */
    private fun traffic(uid: String, up: Long, down: Long, limit: Long) =
        writeUsers("""{"$uid": {"uploadBytes": $up, "downloadBytes": $down, "totalBytesLimit": $limit}}""")

    /** A device account registered beforehand (stored uid). */
    private fun device(): String = runBlocking { VpnApiClient.registerDevice(ctx, "pw-123456", null).getOrThrow() }

    /** Made paid until [expireAt] by test code, the only way anyone becomes paid. */
    private fun paidMember(expireAt: Long): String = device().also { PaidTime.setExpireAt(server, it, expireAt) }

    /** MainActivity with the member page navigated to; the tab pages are empty fragments. */
    private fun open() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).also { activity = it }
        // NavHostFragment and MemberFragment stay real, while every other destination becomes an
        // empty Fragment.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == NavHostFragment::class.java.name || className == MemberFragment::class.java.name) {
                    super.instantiate(classLoader, className)
                } else Fragment()
        }
        val host = controller.setup().get().supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        nav = host.navController
        nav.navigate(R.id.MemberFragment)
        // idle runs the navigation, so the member fragment's view exists before it is bound.
        shadowOf(Looper.getMainLooper()).idle()
        // primaryNavigationFragment is the fragment of the current destination. bind wraps its
        // existing view instead of inflating a new one.
        page = FragmentMemberBinding.bind(host.childFragmentManager.primaryNavigationFragment!!.requireView())
    }

    /** Strings in the page's own language (MainActivity applies the app's). */
    private fun str(id: Int, vararg args: Any): String = page.root.context.getString(id, *args)

    private fun waitUntil(condition: () -> Boolean) {
        // The deadline is 10 s. idle runs only tasks already due, and the condition is checked
        // after each pass.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun clickAndWait(view: View) {
        view.performClick()
        // The loading bar turning GONE is taken as the end of the refresh.
        waitUntil { page.loadingProgressBar.visibility == View.GONE }
    }

    /**
     * With no uid stored the page registers the device and fetches nothing else, so each later
     * refresh is the only request in flight when the stand-in's state changes.
     */
    @Test
    fun registersTheDeviceShowsARegularUserAndRefreshShowsThePaidStatus() {
        open()
        // The test waits until the registration has stored a uid and the page shows it.
        waitUntil { VpnApiClient.loadUid(ctx) != null && page.uidInfo.text.contains(VpnApiClient.loadUid(ctx)!!) }
        val uid = VpnApiClient.loadUid(ctx)!!
        assertEquals(str(R.string.uid_format, uid), page.uidInfo.text.toString())
        assertEquals(str(R.string.member_regular_user), page.memberTitle.text.toString())
        assertEquals(str(R.string.member_activate_prompt), page.expireInfo.text.toString())
        assertEquals("0", page.remainingDays.text.toString())
        assertEquals(str(R.string.member_traffic_remaining_format, "--"), page.trafficRemaining.text.toString())

        // The expiry is 10 days and one hour ahead in seconds (867600 s), and the test expects the
        // page to show 10 remaining days.
        val expireAt = System.currentTimeMillis() / 1000 + 10 * 86400 + 3600
        PaidTime.setExpireAt(server, uid, expireAt)
        // 1 GiB up plus 1 GiB down of an 8 GiB limit gives 2 GiB used, so "6.00 GB" remains and
        // the bar reads 2/8 = 25.
        traffic(uid, gib, gib, 8 * gib)
        clickAndWait(page.refreshStatusLayout)
        assertEquals(str(R.string.member_premium), page.memberTitle.text.toString())
        val date = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(expireAt * 1000))
        assertEquals(str(R.string.member_expire_format, date), page.expireInfo.text.toString())
        assertEquals("10", page.remainingDays.text.toString())
        assertEquals(str(R.string.member_traffic_remaining_format, "6.00 GB"), page.trafficRemaining.text.toString())
        assertEquals(str(R.string.member_traffic_total_format, "8.00 GB"), page.trafficTotal.text.toString())
        assertEquals(25, page.vipProgressBar.progress)

        // Usage beyond the limit: nothing left, the bar capped at 100%.
        traffic(uid, 4 * gib, 6 * gib, 8 * gib)
        clickAndWait(page.refreshStatusLayout)
        assertEquals(str(R.string.member_traffic_remaining_format, "0 B"), page.trafficRemaining.text.toString())
        assertEquals(str(R.string.member_used_percent, "100"), page.trafficPercent.text.toString())
        assertEquals(100, page.vipProgressBar.progress)
    }

    @Test
    fun theServerRefusesAnActivationCodeAndTheExpiryStays() {
        // The expiry is 3 days and one hour ahead in seconds.
        val expireAt = System.currentTimeMillis() / 1000 + 3 * 86400 + 3600
        paidMember(expireAt)
        open()
        waitUntil { page.memberTitle.text.toString() == str(R.string.member_premium) }
        val expireText = page.expireInfo.text.toString()
        // No traffic limit is set for this member: unlimited.
        assertEquals("∞", page.trafficPercent.text.toString())

        page.activateButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val confirm = dialog.findViewById<TextView>(R.id.btnActivateConfirm)!!
        // With the field empty, the hint toast is asserted without waiting, so it is expected
        // before any request.
        confirm.performClick()
        assertEquals(str(R.string.member_activate_hint), ShadowToast.getTextOfLatestToast())

        dialog.findViewById<EditText>(R.id.etActivationCode)!!.setText("CODE-1234")
        // clickAndWait waits until the server's answer has cleared the loading bar.
        clickAndWait(confirm)
        // The refusal keeps the dialog open and leaves the stored expire_at, the title and the
        // expiry text as they were.
        assertEquals(str(R.string.activate_failed_prefix), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals(expireAt, ctx.getSharedPreferences("vpn_user", Context.MODE_PRIVATE).getLong("expire_at", 0))
        assertEquals(expireText, page.expireInfo.text.toString())
        assertEquals(str(R.string.member_premium), page.memberTitle.text.toString())
    }

    @Test
    fun copyUidPutsTheStoredUidOnTheClipboardAndBackLeavesThePage() {
        val uid = device()
        open()
        page.copyUidLayout.performClick()
        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard holds the uid that device() registered and stored before the page opened.
        assertEquals(uid, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(str(R.string.copy_success), ShadowToast.getTextOfLatestToast())

        page.backIcon.performClick()
        // Back takes the navigation to nav_home.
        assertEquals(R.id.nav_home, nav.currentDestination?.id)
    }
}
