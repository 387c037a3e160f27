/*
 * Checks NorritroVpnApp's start-up work: the crash handler it installs and Crashlytics writing a
 * recorded error to disk, the night mode taken from the settings preference, and a host list sync
 * that runs only once a uid is stored. Robolectric has already run onCreate before each test;
 * tests that change the inputs call onCreate again themselves. Process-wide state the tests touch
 * (default night mode, the default uncaught exception handler, the Firebase app) is put back
 * afterwards so later test classes start as Robolectric would start them.
 */
package com.norritro.vpn

import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import backend.BackendServer
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/** The app's start (NorritroVpnApp.onCreate, run by Robolectric before each test), Firebase Crashlytics included. */
@RunWith(RobolectricTestRunner::class)
class NorritroVpnAppTest {
    @After
    fun resetNightMode() {
        // The default night mode is static AppCompat state, so a value set here would carry into
        // later tests without this reset.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun recordedErrorReachesCrashlyticsReportStore() {
        val app = RuntimeEnvironment.getApplication() as NorritroVpnApp
        // onCreate has already installed CrashReportHandler as the default handler; it is kept to
        // be put back at the end.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashReportHandler)
        // A phone runs the manifest's FirebaseInitProvider before onCreate; Robolectric runs no manifest provider
        // (robolectric#8461), so the test starts it here.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.norritro.vpn.firebaseinitprovider")
        // Logged before the error so the session log written with the event has to contain it,
        // which the loop below checks.
        ErrorReporter.log("before the error", LogLevel.ERROR)
        ErrorReporter.recordError(IllegalStateException("recorded on the device"), app)
        // Crashlytics writes the event, with the session's log, on its own worker thread:
        // files/.com.google.firebase.crashlytics.files.v2:<process>/open-sessions/<session>/event<n>
        val end = System.currentTimeMillis() + 15_000
        // Walks all of filesDir each round for a file whose name starts with event and whose text
        // holds both the exception message and the logged line, for up to 15 s.
        while (app.filesDir.walk().none { it.name.startsWith("event") && it.isFile && it.readText().let { json ->
                json.contains("recorded on the device") && json.contains("[ERROR] before the error") } }) {
            check(System.currentTimeMillis() < end) { "no Crashlytics event on the device" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Later tests start without Firebase again, as Robolectric starts them.
        FirebaseApp.getInstance().delete()
        // The handler saved before Firebase started is put back as the process default.
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    @Test
    fun nightModeFromSettings() {
        val app = RuntimeEnvironment.getApplication() as NorritroVpnApp
        // dark_mode 2 gives MODE_NIGHT_YES and 1 gives MODE_NIGHT_NO; commit writes synchronously
        // so onCreate reads the new value.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("dark_mode", 2).commit()
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("dark_mode", 1).commit()
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun hostListSyncedAtStartWhenLoggedIn() {
        // Serves the repository's stubs/backend/data.json in place, with a fresh temp directory as
        // work directory.
        val server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, Path.of("stubs/backend/data.json"),
            Files.createTempDirectory("backend"), BuildConfig.CONFIG_AES_KEY)
        try {
            val app = RuntimeEnvironment.getApplication() as NorritroVpnApp
            val prefs = app.getSharedPreferences("routing_prefs", Context.MODE_PRIVATE)
            // With no uid stored, 500 ms after onCreate the sync time is still 0; the fixed sleep
            // only shows that no sync happened within that time.
            app.onCreate()
            Thread.sleep(500)
            assertEquals(0L, prefs.getLong("remote_hosts_sync_at", 0L))

            // A stored uid, here u1 with expiry 0, is enough for onCreate to start the host sync.
            VpnApiClient.persistUidAndExpiry(app, "u1", 0)
            app.onCreate()
            val end = System.currentTimeMillis() + 15_000
            // A non-zero remote_hosts_sync_at marks a finished sync; each round advances the
            // looper's clock 10 ms and sleeps for the background call.
            while (prefs.getLong("remote_hosts_sync_at", 0L) == 0L) {
                check(System.currentTimeMillis() < end) { "no host sync" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(10)
            }
            assertTrue(prefs.getInt("remote_hosts_count", 0) > 0)
        } finally {
            // Stopped in finally so the port is free for later tests even when an assertion fails.
            server.stop()
        }
    }
}
