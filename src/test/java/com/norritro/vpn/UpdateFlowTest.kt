/*
 * Runs the app update path end to end against a BackendServer started in-process on the port of
 * BuildConfig.API_BASE_URL. The server reads a temp copy of the stub data file and update APK.
 * Each test calls ConfigManager.checkUpdate, shows the result with UpdateDialogController and
 * clicks the dialog buttons. It then plays the download manager itself: completeDownload finds the
 * download id the app stored in preferences, fetches the request's URL, writes the bytes to the
 * request's destination and marks the request successful. idleUntil runs the main looper until the
 * app reacts. The tests then check for the settings or install intent, or for the
 * verification-failure toast.
 */
package com.norritro.vpn

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/**
 * The update flow against the backend stand-in: version check, dialog, network check, DownloadManager (the test
 * plays the system's part: it fetches the request's URL from the stand-in into the request's destination),
 * verification and the install intent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateFlowTest {
    private lateinit var dir: Path
    private lateinit var server: BackendServer
    private lateinit var activity: AppCompatActivity
    private lateinit var controller: UpdateDialogController

    @Before
    fun setUp() {
        // A new temp directory for each test, so a data.json rewritten with force = true does not
        // carry over into the next test.
        dir = Files.createTempDirectory("backend")
        Files.createDirectories(dir.resolve("files"))
        // The relative stub path resolves against the process working directory.
        Files.copy(Path.of("stubs/backend/files/app-update.apk"), dir.resolve("files/app-update.apk"))
        writeData(force = false)
        // Using the port from BuildConfig.API_BASE_URL lets the app's own client reach this server
        // unchanged; tearDown stops it so the next test can bind the same port.
        server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, dir.resolve("data.json"), dir.resolve("work"), BuildConfig.CONFIG_AES_KEY)
        val ac = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        activity = ac.get()
        // The launcher is registered after create but before start: AndroidX throws if
        // registerForActivityResult is called once the activity is STARTED.
        controller = UpdateDialogController(activity, activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {})
        ac.start().resume()
        // The install grant is on by default; the mobile-data test revokes it to go through the
        // settings path.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun writeData(force: Boolean) {
        val text = Files.readString(Path.of("stubs/backend/data.json"))
        // Only the exact text with one space after the colon is replaced; if data.json is
        // formatted any other way, forceUpdate stays as written.
        Files.writeString(dir.resolve("data.json"), text.replace("\"forceUpdate\": false", "\"forceUpdate\": $force"))
    }

    /**
     * The !! turns a missing view in the latest dialog into an immediate failure.
     */
    private fun <T : View> dialogView(id: Int): T = ShadowDialog.getLatestDialog().findViewById<T>(id)!!

    /**
     * Polls for at most 200 rounds, which is 20 s of looper time. It does not throw on timeout, so
     * the caller's next assertion reports the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            // Advances the main looper's clock by 100 ms and runs the tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            // A short real sleep lets work on other threads finish and post back before the next
            // round.
            Thread.sleep(10)
        }
    }

    /** The system's part of a download: the request's URL from the stand-in into its destination. */
    private fun completeDownload(corrupt: Boolean): File {
        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The id the app saved under download_id in update_prefs; -1 if none was saved.
        val id = activity.getSharedPreferences("update_prefs", Context.MODE_PRIVATE).getLong("download_id", -1)
        // The inner shadowOf gives the download manager's shadow, whose getRequest returns the
        // enqueued request; the outer one exposes that request's uri, destination and status
        // fields.
        val request = shadowOf(shadowOf(dm).getRequest(id))
        var bytes = URL(request.uri.toString()).readBytes()
        // Appending one zero byte changes the SHA-256 of the file while keeping it a normal file,
        // so the app's hash check has to reject it.
        if (corrupt) bytes += 0
        val file = File(request.destination.path!!)
        file.writeBytes(bytes)
        // (Robolectric's cursor answers getInt only for the status column, so the progress bar is not watched here.)
        request.totalSize = bytes.size.toLong()
        request.bytesSoFar = bytes.size.toLong()
        request.status = DownloadManager.STATUS_SUCCESSFUL
        return file
    }

    @Test
    fun newerVersionOnMobileDataDownloadsVerifiesAndInstalls() {
        // checkUpdate is a suspend function. getOrThrow makes a failed check fail the test, while
        // a null result means no newer version.
        val info = runBlocking { ConfigManager.checkUpdate(activity) }.getOrThrow()
        assertNotNull("4.3.3 on the stand-in is newer than the app's 4.3.2", info)
        controller.showUpdateDialog(info!!)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // For a non-forced update the dialog offers the later button.
        assertEquals(View.VISIBLE, dialogView<View>(R.id.btnUpdateLater).visibility)
        dialogView<View>(R.id.btnUpdateNow).performClick()
        // Not on Wi-Fi: the mobile-data confirmation comes first.
        dialogView<View>(R.id.btnNetworkContinue).performClick()
        // No unknown-sources grant yet: settings open, and again after a return without it.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        // The grant is revoked before the download completes, so the app's install attempt after
        // the download goes to the settings screen.
        val file = completeDownload(corrupt = false)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        // nextStartedActivity already consumed the first settings intent, so this checks that
        // calling installPendingApk again without the grant starts settings a second time.
        controller.installPendingApk()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        controller.installPendingApk()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The APK is handed over as a content URI through the app's file provider, and the
        // read-permission flag lets the installer open it.
        assertEquals("content://com.norritro.vpn.fileProvider/downloads/update.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file the test wrote is the request's destination, which has to be update.apk in the
        // app's external Download directory.
        assertEquals(File(activity.getExternalFilesDir("Download"), "update.apk"), file)
    }

    @Test
    fun forcedUpdateOnWifiWithADownloadThatDoesNotMatchTheHashIsRefused() {
        // Rewritten before checkUpdate, so this check already sees forceUpdate true.
        writeData(force = true)
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the active network a Wi-Fi transport so the app skips the mobile-data
        // confirmation.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val info = runBlocking { ConfigManager.checkUpdate(activity) }.getOrThrow()!!
        // A forced update has to carry a 64-character hex SHA-256, the value the corrupted
        // download is checked against.
        assertTrue(info.force_update && info.sha256_hash.length == 64)
        controller.showUpdateDialog(info)
        assertEquals(View.GONE, dialogView<View>(R.id.btnUpdateLater).visibility)
        // A forced update can be neither put off nor dismissed.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        dialogView<View>(R.id.btnUpdateNow).performClick()
        // On Wi-Fi the download starts at once (the latest dialog is the progress dialog).
        val file = completeDownload(corrupt = true)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.update_verify_failed), ShadowToast.getTextOfLatestToast())
        // After a failed verification the download is deleted and no install intent is started.
        assertFalse(file.exists())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
