/*
 * Runs process-wide setup before any activity: it applies the saved night mode, starts
 * ErrorReporter and installs CrashReportHandler with the previous default handler passed in. In
 * the main process, when a uid is stored, it launches PeriodicRefreshCoroutine on appScope. Memory
 * callbacks record the pressure level through ErrorReporter.
 */
package com.norritro.vpn

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class NorritroVpnApp : Application() {
    companion object {
        private const val TAG = "NorritroVpnApp"
    }

    /**
     * With a SupervisorJob, a failing child does not cancel the scope or its other children. The
     * scope runs on Dispatchers.Default and is never cancelled here.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        val prefs = getSharedPreferences("settings", MODE_PRIVATE)
        val mode = prefs.getInt("dark_mode", 0)
        // Here, unlike MainActivity, an unknown stored value falls back to following the system.
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                0 -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                1 -> AppCompatDelegate.MODE_NIGHT_NO
                2 -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )

        // 初始化错误报告
        try {
            // A failure to initialise is ignored, so the app still starts.
            ErrorReporter.initialize(this)
        } catch (_: Exception) {
        }

        // 未捕获异常交给 CrashReportHandler 处理，并保留原有的默认处理器
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous default handler is read before it is replaced, so CrashReportHandler
        // receives it.
        Thread.setDefaultUncaughtExceptionHandler(CrashReportHandler(this, defaultHandler))

        // 已登录且在主进程时，在后台刷新用户信息
        try {
            // The refresh starts only in the main process and only when loadUid returns a value.
            // Any exception thrown by these checks or by the launch is swallowed.
            if (VpnApiClient.isMainProcess(this) && VpnApiClient.loadUid(this) != null) {
                appScope.launch(block = PeriodicRefreshCoroutine(this@NorritroVpnApp))
            }
        } catch (_: Exception) {
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Logs a fixed message at WARNING level.
        ErrorReporter.log("\u7cfb\u7edf\u4f4e\u5185\u5b58", LogLevel.WARNING)
    }

    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The known trim levels map to short labels, and any other value is recorded as "UNKNOWN"
        // under the "trim_memory_level" key.
        val levelName = when (level) {
            TRIM_MEMORY_COMPLETE -> "TRIM_COMPLETE"
            TRIM_MEMORY_RUNNING_CRITICAL -> "CRITICAL"
            TRIM_MEMORY_RUNNING_LOW -> "LOW"
            TRIM_MEMORY_RUNNING_MODERATE -> "MODERATE"
            TRIM_MEMORY_BACKGROUND -> "BACKGROUND"
            TRIM_MEMORY_MODERATE -> "TRIM_MODERATE"
            else -> "UNKNOWN"
        }
        // 记录内存级别到自定义 key
        ErrorReporter.setKey("trim_memory_level", levelName)
    }
}
