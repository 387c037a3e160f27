/*
 * Turns state-change broadcasts into VpnStateManager updates: it checks the action, reads the
 * state name extra, maps it to the matching state object and forwards it.
 */
package com.norritro.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 广播接收器：接收 VPN 服务状态变化广播
 */
class StateChangeReceiver(private val fragment: FirstFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action != "com.norritro.vpn.STATE_CHANGED") return

        val stateName = intent.getStringExtra("extra_state_name") ?: return

        // Names must match exactly; an unknown name returns with no update. An Error carries the
        // broadcast's message, or the fragment's unknown-error string when none is sent, which
        // needs the fragment attached.
        val state: StateBase = when (stateName) {
            "Disconnected" -> DisconnectedState
            "Connecting" -> ConnectingState
            "Idle" -> IdleState.INSTANCE
            "Verifying" -> VerifyingState.INSTANCE
            "CoreStarted" -> CoreStartedState
            "Disconnecting" -> DisconnectingState
            "Error" -> ErrorState(
                intent.getStringExtra("extra_error_msg")
                    ?: fragment.getString(StringRes.unknown_error)
            )
            "Reconnecting" -> ReconnectingState.INSTANCE
            "VpnEstablished" -> VpnEstablishedState.INSTANCE
            "XrayStarting" -> XrayStartingState.INSTANCE
            "Connected" -> ConnectedState
            else -> return
        }

        VpnStateManager.updateStateFromBroadcast(state)
    }
}
