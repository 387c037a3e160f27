package com.norritro.vpn

internal suspend fun FirstFragment.rotateNotificationFlow() {
    val notifications = ConfigManager.getNotifications()
    if (notifications.isEmpty()) return
    // Wraps around: with 3 notifications, index 2 advances to 0.
    currentNotificationIndex = (currentNotificationIndex + 1) % notifications.size
    _binding?.notificationText?.text = notifications[currentNotificationIndex].content
    _binding?.notificationText?.isSelected = true
    // Runs again after 8 s for as long as the timer exists.
    notificationSwitchTimer?.postDelayed(SwitchNotificationRunnable(this, 1), 8000)
}
