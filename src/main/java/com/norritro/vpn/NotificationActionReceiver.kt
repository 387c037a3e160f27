/*
 * Turns the notification's stop action into a STOP intent for MyVpnService, started as a
 * foreground service on Android O and later and as a plain service before; other actions are
 * ignored.
 */
package com.norritro.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.norritro.vpn.NOTIFICATION_STOP" -> {
                val stopIntent = Intent(context, MyVpnService::class.java).apply {
                    action = "com.norritro.vpn.STOP"
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(stopIntent)
                } else {
                    context.startService(stopIntent)
                }
            }
        }
    }
}
