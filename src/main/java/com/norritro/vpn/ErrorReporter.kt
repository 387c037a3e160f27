/*
 * Sends reports to Firebase Crashlytics, gated by one enabled flag that stays false until
 * initialize runs. initialize attaches the stored uid and fixed build keys. Later, log, setKey,
 * recordError and logApiFailure add breadcrumbs, custom keys and exceptions. Each Crashlytics call
 * sits in a try/catch that discards the exception, so a reporting failure never reaches the
 * caller. getActiveNetworkType works on its own and only reads the system connectivity service.
 */
package com.norritro.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Firebase Crashlytics 错误上报工具类 */
object ErrorReporter {
    private const val TAG = "CrashReporter"

    private var contextRef: Context? = null
    /**
     * Volatile, so a write from initialize on one thread is seen by reporting calls on other
     * threads. While it is false, every reporting method returns at once.
     */
    @Volatile var enabled: Boolean = false

    /** 记录到Crashlytics日志 */
    fun log(message: String, level: LogLevel = LogLevel.INFO) {
        if (!enabled) return
        try {
            // The level name goes in brackets before the text, for example "[ERROR] API请求失败: ...".
            FirebaseCrashlytics.getInstance().log("[${level.name}] $message")
        } catch (e: Exception) {
            // 上报失败时忽略
        }
    }

    /** 获取当前网络类型字符串 */
    fun getActiveNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val caps = cm?.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        // The order of the branches sets precedence: a network that reports both Wi-Fi and VPN
        // transports yields "WIFI". A missing service, no active network or no capabilities all
        // fall through to "UNKNOWN".
        return when {
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "WIFI"
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "CELLULAR"
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true -> "VPN"
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> "ETHERNET"
            else -> "UNKNOWN"
        }
    }

    /** 初始化 */
    fun initialize(app: NorritroVpnApp) {
        contextRef = app.applicationContext
        // The flag is set before the Crashlytics setup below, so reporting stays enabled even if
        // that setup throws and the exception is swallowed.
        enabled = true

        if (enabled) {
            try {
                // 设置用户uid
                val uid = VpnApiClient.loadUid(app)
                // A null or empty uid leaves the Crashlytics user id unset.
                if (!uid.isNullOrEmpty()) {
                    FirebaseCrashlytics.getInstance().setUserId(uid)
                }

                // 设置自定义键值
                FirebaseCrashlytics.getInstance().setCustomKey("app_version", "4.3.2")
                FirebaseCrashlytics.getInstance().setCustomKey("version_code", "430002")
                FirebaseCrashlytics.getInstance().setCustomKey("build_type", "release")
                FirebaseCrashlytics.getInstance().setCustomKey("api_base_url", "https://api.vpnapp.example")
            } catch (e: Exception) {
                // 初始化失败时忽略
            }
        }
    }

    /** 报告异常 */
    fun recordError(throwable: Throwable, context: Context? = null) {
        if (!enabled) return
        try {
            // 设置自定义键值
            context?.let { ctx ->
                val prefs = ctx.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
                // The value is -1 when no server id was ever stored. These keys are refreshed only
                // when a context is passed; otherwise the exception carries whatever keys were set
                // last.
                FirebaseCrashlytics.getInstance().setCustomKey("last_server_id",
                    prefs.getInt("last_server_id", -1).toString())
                FirebaseCrashlytics.getInstance().setCustomKey("is_vpn_connected",
                    MyVpnService.isVpnActive(ctx).toString())
            }

            // Recorded after the keys above, so the report includes their current values.
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } catch (e: Exception) {
            // 上报失败时忽略
        }
    }

    /** 设置自定义信息 */
    fun setKey(key: String, value: String) {
        if (!enabled) return
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value)
        } catch (e: Exception) {
            // 上报失败时忽略
        }
    }

    /** 记录 API 请求失败上下文（path + httpCode + error）到 Crashlytics */
    fun logApiFailure(context: Context, path: String, error: String) {
        if (!enabled) return
        try {
            setKey("api_path", path)
            setKey("api_error", error)
            val httpCode = -1L
            if (enabled) {
                try {
                    // Uses the Long overload, so the code is stored as a number, not a string.
                    FirebaseCrashlytics.getInstance().setCustomKey("api_http_code", httpCode)
                } catch (e: Exception) {
                    // 上报失败时忽略
                }
            }
            // The breadcrumb repeats the keys in one line, for example "[ERROR] API请求失败: /config,
            // code=-1, error=timeout".
            log("API请求失败: $path, code=$httpCode, error=$error", LogLevel.ERROR)
        } catch (e: Exception) {
            // 上报失败时忽略
        }
    }
}
