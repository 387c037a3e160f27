/*
 * Clears the session-expired flag in VpnApiClient when a token-refreshed broadcast arrives.
 */
package com.norritro.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** token 刷新广播接收器 */
internal class TokenRefreshReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Any other action, or a null intent, leaves the flag unchanged.
        if (intent?.action == "com.norritro.vpn.TOKEN_REFRESHED") {
            if (VpnApiClient.sessionExpired) {
                VpnApiClient.sessionExpired = false
            }
        }
    }
}
