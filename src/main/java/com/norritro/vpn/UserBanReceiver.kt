/*
 * Forwards the ban reason and end time from a USER_BANNED broadcast to
 * MainActivity.showUserBanDialog and ignores every other action.
 */
package com.norritro.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 用户封禁广播接收器，收到封禁广播后由 Activity 弹窗提示。
 */
class UserBanReceiver(private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != "com.norritro.vpn.USER_BANNED") return
        val reason = intent.getStringExtra("ban_reason")
        // A missing banned_until arrives as 0, and the reason may be null.
        val bannedUntil = intent.getLongExtra("banned_until", 0)
        activity.showUserBanDialog(reason, bannedUntil)
    }
}
