/*
 * Drives LoginActivity under Robolectric against a BackendServer started inside the test JVM:
 * stored session, captcha loading, account login, registration, password reset, update check and
 * Google sign-in. Each test starts from a logged-out client and a freshly started server, and
 * teardown destroys every opened activity before stopping the server. Network calls run on real
 * threads while the test pumps the main looper through waitUntil, so each asynchronous screen
 * change is polled for rather than awaited. Captcha answers and mailed codes are read back from
 * the server object, and some accounts are created by posting straight to the HTTP API.
 */
package com.norritro.vpn

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/**
 * Every job of the login screen, run through LoginActivity (started by the real NorritroVpnApp)
 * against the backend stand-in, started in-process on the port of BuildConfig.API_BASE_URL.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<LoginActivity>>()

    @Before
    fun startBackend() {
        // Clears any stored session first, since a stored uid and token make the login screen hand
        // over to MainActivity at once, as storedSessionGoesStraightToMain shows.
        VpnApiClient.logout(app)
        // No platform credential service, as on a phone without one: androidx.credentials then asks
        // the manifest's provider, the sign-in stand-in (Robolectric's own "credential" binder answers no call).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // Each start gets its own new temporary work directory, while the data file path is the
        // same every time.
        val work = Files.createTempDirectory("backend")
        // The port comes from BuildConfig.API_BASE_URL, so the app's client, which calls that base
        // URL, reaches this in-process server.
        server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, Path.of("stubs/backend/data.json"), work,
            BuildConfig.CONFIG_AES_KEY)
    }

    @After
    fun stopBackend() {
        // Pause, stop and destroy follow the lifecycle order for each opened activity, and this
        // runs before the server is stopped.
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    // ---------- helpers ----------

    /**
     * Runs the main looper, its clock keeping pace with real time, until [done] holds; the HTTP
     * calls run on real threads meanwhile.
     */
    private fun waitUntil(what: String, done: () -> Boolean) {
        // This is a 30 s wall-clock deadline. check throws IllegalStateException naming what was
        // awaited.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // idleFor moves the paused looper's clock 10 ms and runs whatever falls due, so
            // delayed posts such as retries and countdown ticks fire. The real 10 ms sleep lets
            // the HTTP threads answer, so looper time and real time advance at roughly the same
            // pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun launch(): LoginActivity {
        // setup drives the activity to a resumed, visible state. The screen then loads a captcha
        // on its own, and most tests need that captcha's answer before doing anything.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).also { opened += it }.setup().get()
        waitForCaptcha(activity)
        return activity
    }

    private fun waitForCaptcha(activity: LoginActivity) =
        waitUntil("captcha") { activity.currentCaptchaId != null && activity.binding.ivCaptcha.visibility == View.VISIBLE }

    /**
     * Reads the expected answer for the screen's current captcha id from the server, so tests can
     * type a correct code.
     */
    private fun answer(activity: LoginActivity): String = server.captchaAnswer(activity.currentCaptchaId)

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Compares only the most recent toast's text, and only for exact equality.
     */
    private fun waitForToast(text: String) = waitUntil("toast \"$text\"") { toast() == text }

    /**
     * Resolves the app's own strings, with format arguments, so assertions follow whatever locale
     * the resources use.
     */
    private fun s(id: Int, vararg args: Any): String = app.getString(id, *args)

    private fun fillLogin(a: LoginActivity, username: String, password: String, captcha: String) {
        a.binding.etUsername.setText(username)
        a.binding.etPassword.setText(password)
        a.binding.etCaptcha.setText(captcha)
    }

    /**
     * Posts JSON straight to the HTTP API, bypassing the app's client, to set up server state for
     * a test.
     */
    private fun post(path: String, body: JSONObject): JSONObject {
        val conn = URL(BuildConfig.API_BASE_URL + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        // Responses of 400 or above are read from errorStream, so a refusal still parses into JSON
        // and appears in the assertion message instead of throwing from inputStream.
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        return JSONObject(stream.bufferedReader().readText())
    }

    /**
     * A GET on /api/captcha returns a captchaId, which is paired here with the answer the server
     * expects for it.
     */
    private fun captcha(): Pair<String, String> {
        val conn = URL(BuildConfig.API_BASE_URL + "/api/captcha").openConnection() as HttpURLConnection
        val id = JSONObject(conn.inputStream.bufferedReader().readText()).getString("captchaId")
        return id to server.captchaAnswer(id)
    }

    /** An account made over HTTP, bound to this app's device as a registration from it would be. */
    private fun registerAccount(username: String, password: String, email: String) {
        // A fresh captcha is fetched for each of the two posts: the email-code request and the
        // registration itself.
        val (id1, code1) = captcha()
        post("/api/user/account-register/email-code",
            JSONObject().put("email", email).put("captchaId", id1).put("captchaCode", code1))
        val (id2, code2) = captcha()
        // The email code is the one the server generated for this address, and deviceId is this
        // app's own, created if absent.
        val r = post("/api/user/account-register", JSONObject().put("username", username).put("password", password)
            .put("email", email).put("emailCode", server.lastEmailCode(email))
            .put("deviceId", VpnApiClient.getOrCreateDeviceId(app)).put("captchaId", id2).put("captchaCode", code2))
        // A non-empty uid marks success; otherwise the whole response becomes the failure message.
        assertTrue(r.toString(), r.optString("uid").isNotEmpty())
    }

    /**
     * The !! turns a missing view into an immediate NullPointerException at the lookup.
     */
    private fun <T : View> Dialog.view(id: Int): T = findViewById<T>(id)!!

    private fun assertStartedMain(a: LoginActivity) {
        // nextStartedActivity takes the next intent the activity started, or null if it started
        // none.
        val next = shadowOf(a).nextStartedActivity
        assertNotNull("no activity started", next)
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(a.isFinishing)
    }

    // ---------- A1: stored session ----------

    @Test
    fun storedSessionGoesStraightToMain() {
        // Session data is stored before the build, and launch() is not used because this activity
        // leaves for MainActivity during setup without showing a captcha.
        VpnApiClient.persistUidAndExpiry(app, "u1", 0)
        VpnApiClient.saveJwtToken(app, "jwt")
        VpnApiClient.saveUsername(app, "ann")
        val a = Robolectric.buildActivity(LoginActivity::class.java).also { opened += it }.setup().get()
        assertStartedMain(a)
    }

    // ---------- A2: captcha ----------

    @Test
    fun captchaLoadsOnStartAndReloadsOnTap() {
        val a = launch()
        val first = a.currentCaptchaId
        // After a successful load the status line is hidden.
        assertEquals(View.GONE, a.binding.tvCaptchaStatus.visibility)
        // A tap on the image asks for another captcha, and the new id is expected to differ from
        // the first.
        a.binding.ivCaptcha.performClick()
        waitForCaptcha(a)
        assertNotEquals(first, a.currentCaptchaId)
    }

    @Test
    fun captchaRetriesThenWaitsForATap() {
        // With the server down before the build, the first load and every retry fail.
        server.stop()
        val a = Robolectric.buildActivity(LoginActivity::class.java).also { opened += it }.setup().get()
        // The first load and its two automatic retries all fail, then the error stays up.
        val failed = s(R.string.login_captcha_load_failed)
        // The condition waits for two retries and the failure text to both hold.
        waitUntil("retries") { a.captchaRetryCount == 2 && a.binding.tvCaptchaStatus.text.toString() == failed }
        // Another 10 s of looper time passes, and the status text staying at the failure text
        // shows that no further automatic retry changed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(failed, a.binding.tvCaptchaStatus.text.toString())
        assertEquals(View.INVISIBLE, a.binding.ivCaptcha.visibility)
        assertNull(a.currentCaptchaId)

        // This restarts the server on the same port with a new work directory and logs out again.
        // The tap on the status text is the manual retry.
        startBackend()
        a.binding.tvCaptchaStatus.performClick()
        waitForCaptcha(a)
    }

    // ---------- A3: login ----------

    @Test
    fun loginWithAccount() {
        registerAccount("ann_1", "secret1", "ann1@example.org")
        val a = launch()
        fillLogin(a, "ann_1", "secret1", answer(a))
        a.binding.btnAction.performClick()
        waitForToast(s(R.string.login_success))
        assertStartedMain(a)
        assertEquals("ann_1", VpnApiClient.getUsername(app))
        assertNotNull(VpnApiClient.loadJwtToken(app))
    }

    @Test
    fun emptyUsernameIsRefused() {
        val a = launch()
        fillLogin(a, "", "secret1", answer(a))
        a.binding.btnAction.performClick()
        // The assertion runs right after the click with no wait, so the empty-username check is
        // expected to run on the click itself, before any request.
        assertEquals(s(R.string.login_username_error_empty), a.binding.tilUsername.error.toString())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun wrongCaptchaIsRefusedAndReloaded() {
        registerAccount("ann_2", "secret1", "ann2@example.org")
        val a = launch()
        val id = a.currentCaptchaId
        fillLogin(a, "ann_2", "secret1", "wrong")
        a.binding.btnAction.performClick()
        // Formatting login_failed_format with an empty argument gives its fixed prefix, so
        // startsWith matches whatever reason the server returned.
        waitUntil("failure toast") { toast()?.startsWith(s(R.string.login_failed_format, "")) == true }
        // The refused login is expected to bring a new captcha with a different id.
        waitForCaptcha(a)
        assertNotEquals(id, a.currentCaptchaId)
        assertNull(shadowOf(a).nextStartedActivity)
        assertNull(VpnApiClient.loadJwtToken(app))
    }

    // ---------- A4: register ----------

    private fun openRegister(a: LoginActivity) {
        // Tab index 1 switches the screen to registration, which loads a captcha and shows the
        // email row.
        a.binding.tabLayout.getTabAt(1)!!.select()
        waitForCaptcha(a)
        assertEquals(View.VISIBLE, a.binding.llEmailRow.visibility)
    }

    @Test
    fun registerWithEmailCodeAndCountdown() {
        val a = launch()
        openRegister(a)
        a.binding.etEmail.setText("bob@example.org")
        a.binding.etCaptcha.setText(answer(a))
        a.binding.btnSendEmailCode.performClick()
        waitForToast(s(R.string.login_email_code_sent))
        // While the countdown runs, the button is disabled and its label shows the 60 s starting
        // value.
        assertFalse(a.binding.btnSendEmailCode.isEnabled)
        assertEquals(s(R.string.login_email_code_resend_countdown, 60), a.binding.btnSendEmailCode.text.toString())
        val code = server.lastEmailCode("bob@example.org")
        assertEquals(6, code.length)

        // Registration uses the captcha showing after the send, and its answer is read anew below.
        waitForCaptcha(a)
        a.binding.etUsername.setText("bob")
        a.binding.etPassword.setText("secret1")
        a.binding.etConfirmPassword.setText("secret1")
        a.binding.etEmailCode.setText(code)
        a.binding.etCaptcha.setText(answer(a))
        a.binding.btnAction.performClick()
        waitForToast(s(R.string.login_register_success))
        // After success the screen is back in login mode with the password field emptied.
        assertTrue(a.isLoginMode)
        assertEquals("", a.binding.etPassword.text.toString())

        // The countdown runs on the main looper's clock and gives the button back after 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(a.binding.btnSendEmailCode.isEnabled)
        assertEquals(s(R.string.login_email_code_send), a.binding.btnSendEmailCode.text.toString())
    }

    @Test
    fun emailAlreadyRegisteredIsReported() {
        registerAccount("carl", "secret1", "carl@example.org")
        val a = launch()
        openRegister(a)
        a.binding.etEmail.setText("carl@example.org")
        a.binding.etCaptcha.setText(answer(a))
        a.binding.btnSendEmailCode.performClick()
        waitForToast(s(R.string.login_email_registered))
        // A refused send starts no countdown, so the button stays enabled.
        assertTrue(a.binding.btnSendEmailCode.isEnabled)
    }

    @Test
    fun secondEmailCodeWithinAMinuteIsRateLimited() {
        val a = launch()
        openRegister(a)
        a.binding.etEmail.setText("dora@example.org")
        a.binding.etCaptcha.setText(answer(a))
        a.binding.btnSendEmailCode.performClick()
        waitForToast(s(R.string.login_email_code_sent))
        // Let the countdown run out on the looper clock; the server's minute is real time and has not passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // The second send needs a newly loaded captcha and its own answer.
        waitForCaptcha(a)
        a.binding.etCaptcha.setText(answer(a))
        a.binding.btnSendEmailCode.performClick()
        // The server counts its minute in real time, and too little of it has passed, so it
        // refuses.
        waitForToast(s(R.string.login_email_code_rate_limited))
    }

    // ---------- A5: forgot password ----------

    @Test
    fun forgotPasswordSendsCodeThenResets() {
        registerAccount("erin", "secret1", "erin@example.org")
        val a = launch()
        a.binding.tvForgotPassword.performClick()
        // Other dialogs can be showing as well, such as the update dialog from the start-up check,
        // so the last one holding etDialogUsername is taken.
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.etDialogUsername) != null }
        assertTrue(dialog.isShowing)
        // The dialog loads its own captcha, tracked in forgotCaptchaId apart from the login
        // captcha.
        waitUntil("dialog captcha") { a.forgotCaptchaId != null }
        dialog.view<EditText>(R.id.etDialogUsername).setText("erin")
        dialog.view<EditText>(R.id.etDialogCaptcha).setText(server.captchaAnswer(a.forgotCaptchaId))
        dialog.view<Button>(R.id.btnDialogSendCode).performClick()
        // lastResetCode stays null until the server has generated a code for that address.
        waitUntil("reset code mail") { server.lastResetCode("erin@example.org") != null }
        waitUntil("send button back") { dialog.view<Button>(R.id.btnDialogSendCode).isEnabled }

        // The confirm step needs a dialog captcha again, with its answer read from the server.
        waitUntil("new dialog captcha") { a.forgotCaptchaId != null }
        dialog.view<EditText>(R.id.etDialogResetCode).setText(server.lastResetCode("erin@example.org"))
        dialog.view<EditText>(R.id.etDialogNewPassword).setText("newpass1")
        dialog.view<EditText>(R.id.etDialogCaptcha).setText(server.captchaAnswer(a.forgotCaptchaId))
        dialog.view<Button>(R.id.btnDialogConfirm).performClick()
        waitForToast(s(R.string.forgot_password_success))
        // A successful reset closes the dialog.
        assertFalse(dialog.isShowing)

        // Logging in through the main form with the new password shows the reset took effect on
        // the server.
        fillLogin(a, "erin", "newpass1", answer(a))
        a.binding.btnAction.performClick()
        waitForToast(s(R.string.login_success))
    }

    // ---------- A7: version and update check ----------

    @Test
    fun versionShownAndUpdateCheckedOnStartAndOnTap() {
        val a = launch()
        // versionName is nullable, hence the !! below.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals(s(R.string.update_version_format, version!!), a.binding.tvVersionName.text.toString())
        // The stand-in offers a newer version, so the check on start shows the update dialog.
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The update-check label returns to its idle text once the answer arrives.
        waitUntil("label back") { a.binding.tvCheckUpdate.text.toString() == s(R.string.check_update) }
        // The first dialog is kept so the next wait can demand a different instance, compared by
        // identity with !==.
        val first = ShadowDialog.getLatestDialog()
        first.dismiss()

        // A tap checks again (the label reads "checking" until the answer) and shows the dialog again.
        a.binding.llVersionUpdate.performClick()
        waitUntil("second update dialog") { ShadowDialog.getLatestDialog().let { it !== first && it.isShowing } }
        waitUntil("label back again") { a.binding.tvCheckUpdate.text.toString() == s(R.string.check_update) }
    }

    // ---------- A6: Google sign-in (through Credential Manager to the sign-in stand-in) ----------

    /** Taps the Google button and waits for the stand-in's account picker. */
    private fun openGooglePicker(a: LoginActivity): AlertDialog {
        a.binding.btnGoogleLogin.performClick()
        // The picker is recognised by its first item being the provider's ACCOUNT_EMAIL, so an
        // update dialog showing at the same time does not match.
        waitUntil("account picker") { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing &&
            shadowOf(it).items?.firstOrNull()?.toString() == signin.TestAccountCredentialProvider.ACCOUNT_EMAIL } == true }
        assertEquals(View.VISIBLE, a.binding.googleProgressBar.visibility)
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun googleSignIn() {
        val a = launch()
        // Item 0 is the test account the picker offers.
        shadowOf(openGooglePicker(a)).clickOnItem(0)
        waitForToast(s(R.string.login_success))
        assertStartedMain(a)
        assertNotNull(VpnApiClient.loadJwtToken(app))
        // The backend made a Google account for the stand-in's test account.
        val status = runBlocking { VpnApiClient.getGoogleBindStatus(app) }!!
        assertTrue(status.bound)
        assertEquals("te***@example.com", status.emailMasked)
    }

    @Test
    fun cancelledGoogleSignInStaysOnLogin() {
        val a = launch()
        // The negative button cancels the picker.
        openGooglePicker(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The Google button becoming enabled again marks the end of loading.
        waitUntil("loading cleared") { a.binding.btnGoogleLogin.isEnabled }
        // A cancel shows no message and leaves the screen as it was.
        assertEquals(View.GONE, a.binding.googleProgressBar.visibility)
        assertNull(toast())
        assertNull(shadowOf(a).nextStartedActivity)
        assertNull(VpnApiClient.loadJwtToken(app))
    }
}
