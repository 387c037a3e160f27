package com.norritro.vpn

import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import backend.BackendServer
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/** The app's start (NorritroVpnApp.onCreate, run by Robolectric before each test) without Google's Firebase configuration. */
@RunWith(RobolectricTestRunner::class)
class NorritroVpnAppTest {
    @After
    fun resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun startsAndKeepsReportingHarmlessWithoutFirebase() {
        val app = RuntimeEnvironment.getApplication() as NorritroVpnApp
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashReportHandler)
        assertTrue(ErrorReporter.enabled)
        // FirebaseApp can't start here; every reporting call must still return normally.
        ErrorReporter.log("message", LogLevel.ERROR)
        ErrorReporter.setKey("key", "value")
        ErrorReporter.recordError(IllegalStateException("test"), app)
        ErrorReporter.logApiFailure(app, "/api/captcha", "test")
        app.onLowMemory()
        app.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
    }

    @Test
    fun nightModeFromSettings() {
        val app = RuntimeEnvironment.getApplication() as NorritroVpnApp
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("dark_mode", 2).commit()
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("dark_mode", 1).commit()
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun hostListSyncedAtStartWhenLoggedIn() {
        val server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, Path.of("stubs/backend/data.json"),
            Files.createTempDirectory("backend"), BuildConfig.CONFIG_AES_KEY)
        try {
            val app = RuntimeEnvironment.getApplication() as NorritroVpnApp
            val prefs = app.getSharedPreferences("routing_prefs", Context.MODE_PRIVATE)
            app.onCreate()
            Thread.sleep(500)
            assertEquals(0L, prefs.getLong("remote_hosts_sync_at", 0L))

            VpnApiClient.persistUidAndExpiry(app, "u1", 0)
            app.onCreate()
            val end = System.currentTimeMillis() + 15_000
            while (prefs.getLong("remote_hosts_sync_at", 0L) == 0L) {
                check(System.currentTimeMillis() < end) { "no host sync" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(10)
            }
            assertTrue(prefs.getInt("remote_hosts_count", 0) > 0)
        } finally {
            server.stop()
        }
    }
}
