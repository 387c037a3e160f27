/*
 * Exercises ProfileFragment and the dialogs it opens, hosted by ProfileHostActivity, which uses
 * the app's nav graph with nav_profile as its start. Before each test a BackendServer is started
 * from copies of stubs/backend/data.json and its update APK in a temp directory, with the platform
 * credential service marked unavailable; after each test every launched screen is destroyed, night
 * mode and VpnStateManager are reset and the server is stopped. Account state comes from signUp,
 * which runs captcha, emailed code and registerAccount through the app's own client calls, and
 * from PaidTime for paid expiry. Tests launch a fresh screen after changing that state, and read
 * results from toasts, dialogs, started intents and saved preferences, waiting through waitUntil.
 */
package com.norritro.vpn

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.fragment.NavHostFragment
import backend.BackendServer
import backend.PaidTime
import com.norritro.vpn.databinding.FragmentProfileBinding
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/** Hosts the profile tab as the app's navigation graph does, with the profile as start. */
class ProfileHostActivity : AppCompatActivity() {
    /**
     * Replaces the content root with a NavHostFragment and sets it primary, so launch() can find
     * the fragment through primaryNavigationFragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_SimpleVPN)
        super.onCreate(savedInstanceState)
        val host = NavHostFragment()
        supportFragmentManager.beginTransaction().replace(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        // Only the start destination changes; the rest of the graph is the app's, so profile
        // navigation such as to MemberFragment works as in the app.
        host.navController.graph = host.navController.navInflater.inflate(R.xml.nav_graph).apply { setStartDestination(R.id.nav_profile) }
    }
}

/**
 * Every job of the profile tab (ProfileFragment and the files beside it) against the backend
 * stand-in, started in-process on the port of BuildConfig.API_BASE_URL.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    /**
     * A var because hostBlockSync stops the server and starts a new one, which tearDown then
     * stops.
     */
    private lateinit var server: BackendServer
    /**
     * The copied data file; checkUpdate edits it in place and hostBlockSync restarts the server on
     * it.
     */
    private lateinit var data: Path
    /**
     * A getter, so each access returns the Application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // No platform credential service: Google sign-in reaches the stand-in (see LoginActivityTest).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val dir = Files.createTempDirectory("backend")
        data = dir.resolve("data.json")
        // A copy, so edits made by tests never reach the repository's file.
        Files.copy(Path.of("stubs/backend/data.json"), data)
        Files.createDirectories(dir.resolve("files"))
        // The update APK sits under files/ beside the copied data file.
        Files.copy(Path.of("stubs/backend/files/app-update.apk"), dir.resolve("files/app-update.apk"))
        server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, data, dir.resolve("work"), BuildConfig.CONFIG_AES_KEY)
    }

    /**
     * Every launch adds its controller here, so tearDown destroys earlier screens too when a test
     * launches more than once.
     */
    private val opened = mutableListOf<ActivityController<ProfileHostActivity>>()

    /** Screens destroyed, so none stays registered with AppCompat (night mode) for later tests. */
    @After
    fun stopBackend() {
        opened.forEach { it.pause().stop().destroy() }
        // The night mode is static AppCompat state and darkModeAndLanguage sets it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        server.stop()
        // connected() leaves ConnectedState in the shared VpnStateManager; it is reset here so it
        // does not carry into later tests.
        VpnStateManager.updateStateFromBroadcast(DisconnectedState)
    }

    // ---------- helpers ----------

    private fun waitUntil(what: String, done: () -> Boolean) {
        // Up to 30 s; each round advances the main looper 10 ms and sleeps 10 ms so background
        // calls can finish.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Resolves a string resource with format arguments, for comparing against shown text.
     */
    private fun s(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * Compares only the latest toast, so it returns at once if the same text is already the latest
     * toast.
     */
    private fun waitForToast(text: String) = waitUntil("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    private fun launch(): Pair<ProfileHostActivity, ProfileFragment> {
        // The controller is recorded before setup() so tearDown destroys it even when setup
        // throws.
        val activity = Robolectric.buildActivity(ProfileHostActivity::class.java).also { opened += it }.setup().get()
        val host = activity.supportFragmentManager.primaryNavigationFragment!!
        // The start destination is the first fragment in the host's child manager.
        return activity to host.childFragmentManager.fragments.first() as ProfileFragment
    }

    /**
     * Short name for the fragment's binding, used throughout the tests.
     */
    private val ProfileFragment.b: FragmentProfileBinding get() = binding

    /**
     * The most recent dialog shown; if the last click opened none, this is still an older one.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * The !! fails the test at once when the dialog lacks the view.
     */
    private fun <T : View> Dialog.view(id: Int): T = findViewById<T>(id)!!

    /**
     * The server reports the answer for the captcha id it issued, so the test can pass the captcha
     * check.
     */
    private suspend fun captcha(): Pair<String, String> {
        val id = VpnApiClient.fetchCaptcha(app).getOrThrow().captchaId
        return id to server.captchaAnswer(id)
    }

    /** A registered account, logged in on this device by the app's own calls. */
    private fun signUp(user: String = "amy", password: String = "secret1"): String = runBlocking {
        // Email address built from the user name.
        val email = "$user@example.org"
        // A fresh captcha for each request: one for the email code and one for the registration.
        val (id1, code1) = captcha()
        sendRegisterEmailCode(email, id1, code1, app).getOrThrow()
        val (id2, code2) = captcha()
        // The code is the last one the server sent to this address; the result of registerAccount
        // is returned as the account's uid, which memberCard passes to PaidTime.
        VpnApiClient.registerAccount(app, user, password, email, server.lastEmailCode(email), id2, code2).getOrThrow()
    }

    private fun openAccountDialog(f: ProfileFragment): Dialog {
        // A click on the account row opens the account dialog, returned as the latest dialog.
        f.b.accountManagementLayout.performClick()
        return dialog()
    }

    /** Types into the password prompt and confirms it. */
    private fun enterPassword(password: String) {
        // The prompt is an AppCompat AlertDialog; the platform BUTTON_POSITIVE constant is passed
        // to its getButton.
        val prompt = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        prompt.findViewById<EditText>(R.id.etDialogPassword)!!.setText(password)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    // ---------- member card, service grid ----------

    @Test
    fun memberCard() {
        // A var so f can be replaced by the fragment of each newly launched screen.
        var (_, f) = launch()
        waitUntil("logged-out card") { f.b.memberExpireText.text == s(R.string.vip_sidebar_tap_login) }
        f.b.memberCard.performClick()
        // While logged out, a card click starts LoginActivity with extra_force_login set.
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("extra_force_login", false))

        val uid = signUp()
        // The card reflects account state when the screen is created, so a new screen is launched
        // after signing up.
        f = launch().second
        waitUntil("unpaid card") { f.b.memberDescText.text == s(R.string.profile_member_activate) }
        assertEquals(s(R.string.profile_member_not_activated), f.b.memberLevelText.text)
        // The user name is shown with a leading @.
        assertEquals("@amy", f.b.uidText.text)

        // 30 days ahead in seconds: 30 × 86400 = 2,592,000.
        val expireAt = System.currentTimeMillis() / 1000 + 30 * 86400
        PaidTime.setExpireAt(server, uid, expireAt)
        f = launch().second
        waitUntil("paid card") { f.b.memberLevelText.text == s(R.string.member_vip) }
        // Expiry seconds times 1000 give the Date, formatted as yyyy.MM.dd in the default locale,
        // as the card shows it.
        val date = java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.getDefault()).format(java.util.Date(expireAt * 1000))
        assertEquals(date, f.b.memberExpireText.text)
        assertEquals(s(R.string.profile_member_benefit), f.b.memberDescText.text)
    }

    @Test
    fun serviceGrid() {
        val (activity, f) = launch()
        f.b.inviteFriendLayout.performClick()
        // These three entries are placeholders that only toast or open HelpActivity.
        assertEquals(s(R.string.coming_soon_invite), ShadowToast.getTextOfLatestToast())
        f.b.myOrderLayout.performClick()
        assertEquals(s(R.string.coming_soon_order), ShadowToast.getTextOfLatestToast())
        f.b.helpLayout.performClick()
        assertEquals(HelpActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Support link: with no app for it, a toast instead of a crash; with a browser, the link.
        shadowOf(app).checkActivities(true)
        f.b.contactLayout.performClick()
        assertEquals(s(R.string.coming_soon_contact), ShadowToast.getTextOfLatestToast())
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support"))
        // Registers a browser for this exact view intent, so the second click resolves and starts
        // it.
        shadowOf(app.packageManager).addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        f.b.contactLayout.performClick()
        // The started activity carries the same link as data.
        assertEquals(view.data, shadowOf(app).nextStartedActivity.data)

        f.b.aboutLayout.performClick()
        // The about dialog shows BuildConfig.VERSION_NAME through the version format string.
        assertEquals(s(R.string.dialog_about_version_format, BuildConfig.VERSION_NAME), dialog().view<TextView>(R.id.tvAboutVersion).text)
        dialog().dismiss()

        // Member center navigates inside the same NavController, to MemberFragment.
        f.b.memberCenterLayout.performClick()
        val nav = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
        assertEquals(R.id.MemberFragment, nav.currentDestination!!.id)
    }

    @Test
    fun checkUpdate() {
        val (_, f) = launch()
        // The stand-in offers 4.3.3, newer than this build: the update dialog.
        f.b.checkUpdateLayout.performClick()
        // The update dialog is recognised by its tvUpdateVersion view.
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvUpdateVersion) != null }
        // The check label shows other text while the check runs and returns to check_update when
        // it ends.
        waitUntil("label back") { f.b.checkUpdateLabel.text == s(R.string.check_update) }
        dialog().dismiss()
        // The same version as this build: told it is the latest.
        Files.writeString(data, Files.readString(data).replace("\"4.3.3\"", "\"${BuildConfig.VERSION_NAME}\""))
        f.b.checkUpdateLayout.performClick()
        // An equal version is answered with the tip dialog's check_success message.
        waitUntil("tip") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTipMessage)?.text == s(R.string.check_success) }
    }

    // ---------- account dialog ----------

    @Test
    fun loginChangePasswordLogout() {
        var (activity, f) = launch()
        // Logged out, the account dialog's login button starts login with extra_force_login set.
        openAccountDialog(f).view<View>(R.id.btnLogin).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("extra_force_login", false))

        signUp()
        f = launch().second
        openAccountDialog(f).also {
            // The dialog names the signed-up user.
            assertEquals("amy", it.view<TextView>(R.id.tvAccountName).text)
        }.view<View>(R.id.btnChangePassword).performClick()
        val d = dialog() as androidx.appcompat.app.AlertDialog
        val old = d.findViewById<EditText>(R.id.etOldPassword)!!
        val new = d.findViewById<EditText>(R.id.etNewPassword)!!
        val confirm = d.findViewById<EditText>(R.id.etConfirmNewPassword)!!
        val ok = d.getButton(AlertDialog.BUTTON_POSITIVE)
        // Checked in order: old too short, new too short, confirmation differs.
        ok.performClick()
        assertEquals(s(R.string.old_password_hint), old.error)
        // "wrong11" passes the length check, so the next error is on the new password.
        old.setText("wrong11"); ok.performClick()
        assertEquals(s(R.string.new_password_hint), new.error)
        // New and confirmation differ, so the error moves to the confirmation field.
        new.setText("secret2"); confirm.setText("secret3"); ok.performClick()
        assertEquals(s(R.string.password_mismatch), confirm.error)
        confirm.setText("secret2"); ok.performClick()
        // All local checks pass but the old password is wrong: the server refuses, a failure toast
        // shows and the dialog stays open for another try.
        waitForToast(s(R.string.change_password_failed))
        assertTrue(d.isShowing)
        old.setText("secret1"); ok.performClick()
        // With the right old password the change succeeds and the dialog closes.
        waitForToast(s(R.string.change_password_success))
        assertFalse(d.isShowing)
        // The new password now logs in through the server.
        assertTrue(runBlocking { VpnApiClient.accountLogin(app, "amy", "secret2", null, null) }.isSuccess)

        // Logout asks for confirmation in a second dialog, confirmed with its positive button.
        openAccountDialog(f).view<View>(R.id.btnLogout).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The idle lets the posted logout work run before the toast and stored values are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(s(R.string.logout_success), ShadowToast.getTextOfLatestToast())
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK means login replaces the task's screens rather than sitting on
        // top of the profile.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Both the uid and the JWT are gone after logout.
        assertNull(VpnApiClient.loadUid(app))
        assertNull(VpnApiClient.loadJwtToken(app))
    }

    @Test
    fun unbindDeviceWithCooldown() {
        signUp()
        val (_, f) = launch()
        // Opens the account dialog, taps unbind and confirms the first question, which leads to
        // the password prompt or to a cooldown toast.
        fun unbind() {
            openAccountDialog(f).view<View>(R.id.btnUnbind).performClick()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        unbind()
        waitUntil("password prompt") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etDialogPassword) != null }
        // A password of only spaces counts as blank and sets an error on the field.
        enterPassword("   ")
        val prompt = dialog()
        assertEquals(s(R.string.hint_enter_password), prompt.view<EditText>(R.id.etDialogPassword).error)
        // A wrong password reaches the server and ends in the unbind_failed toast.
        enterPassword("wrong11")
        waitForToast(s(R.string.unbind_failed))
        unbind()
        // Waits for a prompt other than the earlier one, which may still be the latest dialog.
        waitUntil("password prompt") { ShadowDialog.getLatestDialog() !== prompt && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etDialogPassword) != null }
        enterPassword("secret1")
        // The right password unbinds the device.
        waitForToast(s(R.string.unbind_success))
        // The backend's cooldown (7 days) refuses the next unbind before any password is asked.
        unbind()
        // Seven days are 604,800 s; 604,799 is accepted too because a second can pass between the
        // unbind and the refusal, and each value is formatted by DateUtils.formatElapsedTime.
        val left = (604799L..604800L).map { s(R.string.unbind_cooldown_format, android.text.format.DateUtils.formatElapsedTime(it)) }
        waitUntil("cooldown") { ShadowToast.getTextOfLatestToast() in left }
    }

    @Test
    fun googleBindStatusUnbind() {
        signUp()
        val (_, f) = launch()
        var account = openAccountDialog(f)
        // The lambda reads the account variable when called, so after account is reassigned below
        // it reads the reopened dialog.
        val status = { account.view<TextView>(R.id.tvGoogleStatus).text.toString() }
        waitUntil("status") { status() == s(R.string.profile_google_unbound) }

        // Bound with an ID token as the sign-in stand-in hands out: the status shows the address.
        val token = "e30." + android.util.Base64.encodeToString(
            """{"sub":"g-1","email":"amy.g@example.org","aud":"${BuildConfig.GOOGLE_WEB_CLIENT_ID}"}""".toByteArray(),
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING) + ".x"
        // googleBindCoroutine is called directly with the built token and the account password,
        // skipping the sign-in screens; the middle part of the token is the claims JSON in
        // URL-safe Base64 without padding or line breaks, with aud set to
        // BuildConfig.GOOGLE_WEB_CLIENT_ID.
        assertTrue(runBlocking { googleBindCoroutine(app, token, "secret1") }.isSuccess)
        // Dismissed and reopened, so the status is read again after the bind.
        account.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        account = openAccountDialog(f)
        waitUntil("bound status") { status() == s(R.string.profile_google_bound_email, "am***@example.org") }
        // When bound, only the unbind button is visible; when unbound, only the bind button.
        assertEquals(View.VISIBLE, account.view<View>(R.id.btnGoogleUnbind).visibility)
        assertEquals(View.GONE, account.view<View>(R.id.btnGoogleBind).visibility)

        // Unbind: a wrong password is refused, the right one unbinds.
        account.view<View>(R.id.btnGoogleUnbind).performClick()
        // The unbind button first asks for the account password.
        waitUntil("password prompt") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etDialogPassword) != null }
        enterPassword("wrong11")
        // A wrong password is answered with the server-busy toast and the status keeps the bound
        // address.
        waitForToast(s(R.string.error_server_busy))
        assertEquals(s(R.string.profile_google_bound_email, "am***@example.org"), status())
        account.view<View>(R.id.btnGoogleUnbind).performClick()
        // Waits for a prompt with an empty field, that is a new prompt rather than the one still
        // holding "wrong11".
        waitUntil("password prompt") { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etDialogPassword)?.text?.isEmpty() == true }
        enterPassword("secret1")
        waitForToast(s(R.string.profile_google_unbind_success))
        // After unbinding, the status and buttons return to the unbound state.
        assertEquals(s(R.string.profile_google_unbound), status())
        assertEquals(View.VISIBLE, account.view<View>(R.id.btnGoogleBind).visibility)
    }

    @Test
    fun googleBindThroughSignIn() {
        signUp()
        val (_, f) = launch()
        val account = openAccountDialog(f)
        val status = { account.view<TextView>(R.id.tvGoogleStatus).text.toString() }
        waitUntil("status") { status() == s(R.string.profile_google_unbound) }

        // Bind: the password prompt, then the sign-in stand-in's account picker.
        account.view<View>(R.id.btnGoogleBind).performClick()
        waitUntil("password prompt") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etDialogPassword) != null }
        enterPassword("secret1")
        // The account picker is a platform AlertDialog; clickOnItem(0) picks its first account.
        waitUntil("account picker") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitForToast(s(StringRes.google_bind_success))
        // The picked account's address is shown masked, here te***@example.com.
        waitUntil("bound status") { status() == s(R.string.profile_google_bound_email, "te***@example.com") }
        assertEquals(View.VISIBLE, account.view<View>(R.id.btnGoogleUnbind).visibility)

        // The server-auth-code bind: Play services' authorization can't run here, so its task fails; a toast
        // says so and the buttons stay usable.
        f.startGoogleBind()
        waitForToast(s(R.string.profile_google_sign_in_failed))
        // After the failure the unbind button stays enabled.
        assertTrue(account.view<View>(R.id.btnGoogleUnbind).isEnabled)
    }

    // ---------- settings ----------

    private fun connected() {
        // A saved last_server_id of 1 with ConnectedState makes settings changes send a restart
        // for node 1.
        app.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).edit().putInt("last_server_id", 1).commit()
        VpnStateManager.updateStateFromBroadcast(ConnectedState)
    }

    /** The route of the config the service would hand the core now. */
    private fun serviceRoute(): JSONObject {
        // ServerConfig arguments are positional; node 1 at node.example.test:443 over vless.
        val node = ServerConfig(1, "Node", "JP", "node.example.test", 443, "vless", "uuid-1", "", "none", "tcp", "none", "", "", "", "", "", false)
        // A new service is set up on each call, so the route reflects the settings saved at that
        // moment.
        return JSONObject(Robolectric.setupService(MyVpnService::class.java).buildConfig(node)).getJSONObject("route")
    }

    /**
     * The JSON objects of the array under key, in order.
     */
    private fun JSONObject.objects(key: String) = getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun routingMode() {
        connected()
        val (_, f) = launch()
        // Smart routing is the mode before any choice is made.
        assertEquals(s(R.string.routing_mode_smart), f.b.routingModeText.text)
        // Smart: the CN rule sets, copied out of the app's assets, and a rule that sends them direct.
        val smart = serviceRoute()
        val sets = smart.objects("rule_set")
        assertEquals(listOf("geosite-cn", "geoip-cn"), sets.map { it.getString("tag") })
        // Each rule set's path names a non-empty file, so the copy out of the assets happened.
        sets.forEach { assertTrue(File(it.getString("path")).length() > 0) }
        assertEquals("direct", smart.objects("rules").single { it.has("rule_set") }.getString("outbound"))
        f.b.routingModeLayout.performClick()
        // Global is picked in the mode dialog, then confirmed with its OK button.
        dialog().view<View>(R.id.rbGlobalProxy).performClick()
        dialog().view<View>(R.id.btnNetworkModeOk).performClick()
        assertEquals(RoutingMode.GLOBAL, RoutingStore.getRoutingMode(app))
        assertEquals(s(R.string.routing_mode_global), f.b.routingModeText.text)
        // The restart carries the saved server id 1 and the mode name GLOBAL.
        val restart = shadowOf(app).nextStartedService
        assertEquals(MyVpnService.ACTION_RESTART_VPN, restart.action)
        assertEquals(1, restart.getIntExtra("server_id", -1))
        assertEquals("GLOBAL", restart.getStringExtra("mode_name"))
        val global = serviceRoute()
        // Global mode puts no rule sets in the route and no rule refers to one.
        assertFalse(global.has("rule_set"))
        assertTrue(global.objects("rules").none { it.has("rule_set") })
        // The same mode again: nothing saved, no restart.
        f.b.routingModeLayout.performClick()
        dialog().view<View>(R.id.btnNetworkModeOk).performClick()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun hostBlockSync() {
        signUp()
        connected()
        val (_, f) = launch()
        // Before any sync the row shows the pending text and the dialog says never synced.
        assertEquals(s(R.string.host_block_pending_sync), f.b.hostBlockText.text)
        f.b.hostBlockLayout.performClick()
        val d = dialog()
        assertEquals(s(R.string.host_block_status_never), d.view<TextView>(R.id.tvHostBlockStatus).text)
        d.view<View>(R.id.btnHostBlockSync).performClick()
        // The stand-in's list has four hosts among its comments.
        waitForToast(s(R.string.host_block_sync_success, 4))
        assertEquals(s(R.string.host_block_count_enabled, 4), f.b.hostBlockText.text)
        val syncedAt = RoutingStore.getRoutingPrefs(app).getLong("remote_hosts_sync_at", 0)
        // The status shows the sync time from remote_hosts_sync_at as MM-dd HH:mm in the default
        // locale, with the count.
        val date = java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date(syncedAt))
        assertEquals(s(R.string.host_block_status_format, date, 4), d.view<TextView>(R.id.tvHostBlockStatus).text)
        // The synced hosts are written one per line to hosts/remote_hosts.txt under filesDir.
        assertEquals("example.com\nwww.example.com\nexample.org\nnode3.example.net", File(app.filesDir, "hosts/remote_hosts.txt").readText())
        // While connected, a sync that changes the list sends a VPN restart.
        assertEquals(MyVpnService.ACTION_RESTART_VPN, shadowOf(app).nextStartedService.action)

        // Sync failure: the backend is gone; the toast names the error and the count stays.
        server.stop()
        // The server is down, so this sync fails.
        d.view<View>(R.id.btnHostBlockSync).performClick()
        // Formatting the failure string with an empty argument gives its fixed prefix; the toast
        // must start with it, whatever error text follows.
        waitUntil("failure") { ShadowToast.getTextOfLatestToast().startsWith(s(R.string.host_block_sync_failed, "")) }
        // After the failure the sync button is enabled again and the count from the last good sync
        // stays.
        assertTrue(d.view<View>(R.id.btnHostBlockSync).isEnabled)
        assertEquals(s(R.string.host_block_count_enabled, 4), f.b.hostBlockText.text)
        // Started again on the same data and work directory so tearDown has a running server to
        // stop.
        server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, data, data.parent.resolve("work"), BuildConfig.CONFIG_AES_KEY)
    }

    @Test
    fun clearData() {
        connected()
        val (_, f) = launch()
        f.b.clearDataLayout.performClick()
        dialog().view<View>(R.id.btnClearCacheConfirm).performClick()
        // Clearing data first stops the VPN service.
        assertEquals(MyVpnService.ACTION_STOP, shadowOf(app).nextStartedService.action)
        assertEquals(s(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast())
        // The shadow ActivityManager records that clearApplicationUserData was called.
        assertTrue(shadowOf(app.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared)
    }

    @Test
    fun darkModeAndLanguage() {
        // A night-mode change recreates every screen AppCompat holds; forget those of other test
        // classes that are still open, so only this test's screens are recreated.
        AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .let { (it.get(null) as MutableCollection<*>).clear() }
        // The dark option saves dark_mode 2 and sets MODE_NIGHT_YES; the idle lets the recreation
        // it causes run first.
        val (_, f) = launch()
        f.b.darkModeLayout.performClick()
        dialog().view<View>(R.id.rbDarkMode).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("dark_mode", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // A new screen reads the saved mode, so its row shows the dark label.
        val (_, g) = launch()
        assertEquals(s(R.string.dark_mode_dark), g.b.darkModeText.text)
        g.b.languageLayout.performClick()
        // English saves app_language "en"; a new screen then shows English as the language.
        dialog().view<View>(R.id.rbEnglish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("en", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("app_language", null))
        assertEquals("English", launch().second.b.languageText.text)
    }
}
