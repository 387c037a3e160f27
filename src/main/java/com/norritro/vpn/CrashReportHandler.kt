/*
 * Uncaught-exception handler that records the crash, a log line, whether the VPN is active and an
 * app version key through ErrorReporter and Crashlytics, then passes the exception to the previous
 * handler.
 */
package com.norritro.vpn

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashReportHandler(
    private val app: NorritroVpnApp,
    private val defaultHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, e: Throwable) {
        // Any failure while reporting is swallowed so the previous handler is still reached.
        try {
            // 记录异常
            ErrorReporter.recordError(e, app)
            
            // 记录应用状态
            ErrorReporter.log("应用发生未捕获异常: ${e.message}", LogLevel.ERROR)
            
            // 记录 VPN 服务状态
            val isVpnActive = MyVpnService.isVpnActive(app)
            if (ErrorReporter.enabled) {
                // The Crashlytics call has its own catch so a failure here still lets the version
                // key be set.
                try {
                    FirebaseCrashlytics.getInstance().setCustomKey("is_vpn_active", isVpnActive)
                } catch (e: Exception) {
                }
            }
            
            // 记录应用版本
            ErrorReporter.setKey("app_version", "4.3.2")
        } catch (e1: Exception) {
        }
        // 调用原始处理器
        defaultHandler?.uncaughtException(thread, e)
    }
}
