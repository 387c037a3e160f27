/*
 * Shows an info dialog for the ConfigManager notification at fragment.currentNotificationIndex, or
 * a localized no-notifications dialog when the list is empty.
 */
package com.norritro.vpn

import app.parcel.showModernInfoDialog

internal suspend fun showNotificationCoroutine(fragment: FirstFragment) {
    val notifications = ConfigManager.getNotifications()
    if (notifications.isNotEmpty()) {
        val index = fragment.currentNotificationIndex
        val notification = notifications[index]
        // Both branches pass title first, then content.
        fragment.showModernInfoDialog(
            title = notification.title,
            content = notification.content
        )
    } else {
        val title = fragment.getString(StringRes.notification_title)
        val noNotification = fragment.getString(StringRes.no_notifications)
        fragment.showModernInfoDialog(title, noNotification)
    }
}
