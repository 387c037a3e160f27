/*
 * Forwards session-expired broadcasts to VpnApiClient.notifySessionExpired with their reason, but
 * only when running in the main process.
 */
package com.norritro.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SessionExpiredReceiver(
    val activity: MainActivity
) : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent?) {
        // Other actions and a null intent are ignored; a missing reason becomes empty.
        if (intent?.action != "com.norritro.vpn.SESSION_EXPIRED") return
        val reason = intent.getStringExtra("session_expired_reason") ?: ""
        if (VpnApiClient.isMainProcess(activity)) {
            VpnApiClient.notifySessionExpired(activity, reason)
        }
    }
}
