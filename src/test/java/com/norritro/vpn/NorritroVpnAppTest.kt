package com.norritro.vpn

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
}
