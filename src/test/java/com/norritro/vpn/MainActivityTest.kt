/*
 * Exercises MainActivity under Robolectric with the tab pages swapped for empty fragments, leaving
 * only the activity's own behaviour. Taps on the custom tab bar drive navigation, stored language
 * and dark-mode settings apply at start, and two app broadcasts bring up the ban dialog or end the
 * session. After each action the main looper is run with idle so queued work has happened before
 * the asserts, and @After restores the process-wide default night mode.
 */
package com.norritro.vpn

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import com.gallarel.prismal.PrismalTabBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainActivityTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The tab pages are replaced by empty fragments, so these tests cover the activity alone. */
    private fun launch(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The factory is set before setup so fragments created during onCreate use it.
        // NavHostFragment is still built normally so navigation works, and every other class
        // becomes a plain Fragment.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == NavHostFragment::class.java.name) super.instantiate(classLoader, className) else Fragment()
        }
        return controller.setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tapTab(bar: PrismalTabBar, index: Int, count: Int) {
        // x is the centre of slot index among count equal slots: with index 1 of 3 on a 300 px
        // bar, 300 * 3 / 6 = 150.
        val x = bar.width * (2 * index + 1f) / (2 * count)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The down and up events share one point at mid-height and time 0. recycle returns
            // each event to the pool after dispatch.
            val event = MotionEvent.obtain(0L, 0L, action, x, bar.height / 2f, 0)
            bar.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
    }

    @After
    fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test
    fun tabTapsReachTheirDestinationsAndTheBarHidesOnTheMemberPage() {
        val activity = launch()
        val bar = activity.findViewById<PrismalTabBar>(R.id.glassBottomNav)!!
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        // The graph starts on nav_home.
        assertEquals(R.id.nav_home, nav.currentDestination?.id)

        tapTab(bar, 1, 3)
        assertEquals(R.id.nav_nodes, nav.currentDestination?.id)
        tapTab(bar, 2, 3)
        assertEquals(R.id.nav_profile, nav.currentDestination?.id)
        // Index 2 is the selected tab after the profile tap.
        assertEquals(2, bar.selectedTab)

        nav.navigate(R.id.MemberFragment)
        idle()
        // The bar is hidden on the member page and shown again after popping back.
        assertEquals(View.GONE, bar.visibility)
        nav.popBackStack()
        idle()
        assertEquals(View.VISIBLE, bar.visibility)
    }

    @Test
    fun languageAndDarkModeSettingsTakeEffectAtStart() {
        // commit writes the settings before the activity is built. The test expects dark_mode 2 to
        // mean MODE_NIGHT_YES.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("app_language", "en").putInt("dark_mode", 2).commit()
        val activity = launch()
        assertEquals("en", activity.resources.configuration.locales[0].language)
        // An English string read through the activity shows the locale reached its resources, not
        // just its configuration.
        assertEquals("VPN connection canceled", activity.getString(R.string.vpn_canceled))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(activity.resources.configuration.isNightModeActive)
    }

    @Test
    fun banBroadcastShowsTheBanDialogWithTheReason() {
        val activity = launch()
        // setPackage confines delivery of the broadcast to receivers in this app.
        activity.sendBroadcast(Intent("com.norritro.vpn.USER_BANNED").setPackage(activity.packageName)
            .putExtra("ban_reason", "spam").putExtra("banned_until", 1700000000L))
        idle()
        // The dialog is the androidx AlertDialog, so its title is found through appcompat's
        // alertTitle id.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.ban_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("spam"))
    }

    @Test
    fun sessionExpiredBroadcastLogsOutAndReturnsToLogin() {
        VpnApiClient.persistUidAndExpiry(app, "u1", 0L)
        VpnApiClient.saveJwtToken(app, "token")
        val activity = launch()
        // The expected result is a cleared uid, LoginActivity started with extra_force_login, and
        // this activity finishing.
        activity.sendBroadcast(Intent("com.norritro.vpn.SESSION_EXPIRED").setPackage(activity.packageName)
            .putExtra("session_expired_reason", "登录已过期，请重新登录"))
        idle()
        assertNull(VpnApiClient.loadUid(app))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("extra_force_login", false))
        assertTrue(activity.isFinishing)
    }
}
