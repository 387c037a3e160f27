package com.norritro.vpn

import android.content.Context
import android.widget.Toast

/**
 * MainActivity 中处理 VPN 停止原因的回调，在 UI 线程上提示
 */
class MainActivityReasonHandler(
    private val activity: MainActivity,
) : (Context, String) -> Unit {
    override fun invoke(ctx: Context, reason: String) {
        // Reasons may arrive off the main thread; Toast is shown on the UI thread.
        activity.runOnUiThread {
            val msgRes = when (reason) {
                ServiceConstants.KICK_REASON_MAX_DEVICES -> StringRes.vpn_max_devices
                ServiceConstants.KICK_REASON_MEMBERSHIP_EXPIRED -> StringRes.vpn_membership_expired
                // A user-initiated stop and any unknown reason show no toast.
                ServiceConstants.REASON_USER_INITIATED -> null
                ServiceConstants.REASON_CANCELED -> StringRes.vpn_canceled
                ServiceConstants.REASON_UNKNOWN -> StringRes.vpn_server_disconnected
                else -> null
            }
            if (msgRes != null) {
                Toast.makeText(activity, msgRes, Toast.LENGTH_LONG).show()
            }
            // Any other reason but the user's own stop is a session the server no longer accepts.
            if (msgRes == null && reason != ServiceConstants.REASON_USER_INITIATED) activity.returnToLogin()
        }
    }
}
