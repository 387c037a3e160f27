package com.norritro.vpn

import app.parcel.showNotificationDialog

internal suspend fun showNotificationCoroutine(fragment: FirstFragment) {
    val notifications = ConfigManager.getNotifications()
    if (notifications.isNotEmpty()) {
        // currentNotificationIndex selects the entry; with no notifications, a placeholder title
        // and message are shown instead.
        val index = fragment.currentNotificationIndex
        val notification = notifications[index]
        showNotificationDialog(
            ctx = fragment,
            title = notification.title,
            raw = notification.content
        )
    } else {
        val title = fragment.getString(StringRes.notification_title)
        val noNotification = fragment.getString(StringRes.no_notifications)
        showNotificationDialog(fragment, title, noNotification)
    }
}
