/*
 * Receives traffic-update broadcasts and hands their byte counts, speeds, limit and exceeded flag
 * to VpnStateManager. Other actions and null intents are ignored.
 */
package com.norritro.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TrafficUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action != "com.norritro.vpn.TRAFFIC_UPDATE") return

        // A missing extra reads as 0 or false, so a partial broadcast still updates state, using
        // zeros for the absent values.
        val upBytes = intent.getLongExtra("extra_up_bytes", 0L)
        val downBytes = intent.getLongExtra("extra_down_bytes", 0L)
        val upSpeedBps = intent.getLongExtra("extra_up_speed", 0L)
        val downSpeedBps = intent.getLongExtra("extra_down_speed", 0L)
        val totalLimit = intent.getLongExtra("extra_total_limit", 0L)
        val isExceeded = intent.getBooleanExtra("extra_exceeded", false)

        VpnStateManager.updateTrafficFromBroadcast(
            upBytes, downBytes, upSpeedBps, downSpeedBps, totalLimit, isExceeded
        )
    }
}
