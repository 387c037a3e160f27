/*
 * Rotates the notification banner: each call shows the next notification from ConfigManager and
 * posts a SwitchNotificationRunnable 8 seconds later, which calls back in. The loop stops when the
 * list is empty, the binding is gone or notificationSwitchTimer is null.
 */
package com.norritro.vpn

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal suspend fun FirstFragment.rotateNotificationFlow() {
    val notifications = ConfigManager.getNotifications()
    if (notifications.isEmpty()) return
    // Wraps around: with 3 notifications, index 2 moves to 0.
    currentNotificationIndex = (currentNotificationIndex + 1) % notifications.size
    _binding?.notificationText?.text = notifications[currentNotificationIndex].content
    _binding?.notificationText?.isSelected = true
    notificationSwitchTimer?.postDelayed(SwitchNotificationRunnable(this, 1), 8000)
}

/**
 * Posted by rotateNotificationFlow; action 1 (the only one posted) rotates again while the view
 * exists.
 */
internal class SwitchNotificationRunnable(private val fragment: FirstFragment, private val action: Int) : Runnable {
    override fun run() {
        if (action != 1 || fragment._binding == null) return
        fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.rotateNotificationFlow() }
    }
}
