/*
 * Decides whether the VPN may start once the notification permission check passes. A still-valid
 * cached session starts it at once and refreshes traffic in the background. Otherwise a fresh user
 * status can block the start with a ban or traffic dialog. If nothing blocks it, the local expiry
 * check either launches the service or logs the user out to the login page. Any exception ends in
 * showConnectError on the main thread.
 */
package com.norritro.vpn

import android.content.Intent
import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope

internal suspend fun FirstFragment.startVpnFlow() {
    try {
        if (!checkNotificationPermissionSync()) return

        // Fast path: the cached session is still valid, so start right away and refresh in the background
        ApiHelper.initialize(requireContext())
        val cached = ApiHelper.getSessionStatusCache()
        // A limit of 0 or less means no cap; with a limit of 1000 and 400 up plus 600 down, the
        // cached path is skipped.
        if (cached != null && !cached.banned && !cached.expired &&
            cached.expireAt > System.currentTimeMillis() / 1000L && !cached.trafficExceeded &&
            (cached.totalBytesLimit <= 0 || cached.totalBytesLimit > cached.uploadBytes + cached.downloadBytes)
        ) {
            launchVpnService()
            lifecycleScope.launch(Dispatchers.IO) { refreshTrafficAsync() }
            return
        }

        val apiResult = VpnApiClient.fetchUserStatus(requireContext())
        apiResult.getOrNull()?.let { userStatus ->
            if (userStatus.banned) {
                withContext(Dispatchers.Main) {
                    showBanDialog(userStatus.banReason, userStatus.bannedUntil)
                }
                return
            }
            val isTrafficExceeded = userStatus.trafficExceeded ||
                    (userStatus.totalBytesLimit in 1..(userStatus.uploadBytes + userStatus.downloadBytes))
            if (isTrafficExceeded) {
                withContext(Dispatchers.Main) { showTrafficExceededDialog() }
                return
            }
        }
        // Only BanException stops the start; other failures fall through to the local expiry
        // check.
        apiResult.exceptionOrNull()?.let { e ->
            if (e is BanException) {
                withContext(Dispatchers.Main) { showBanDialog(e.banReason, e.bannedUntil) }
                return
            }
        }

        // Reached when the status was neither banned nor over quota, or when its fetch failed with
        // anything other than BanException.
        if (!ApiHelper.isExpiredLocally(requireContext())) {
            launchVpnService()
            return
        }

        withContext(Dispatchers.Main) {
            isExpiredNavigating = true
            Toast.makeText(requireContext(),
                getString(StringRes.home_status_expired), Toast.LENGTH_LONG).show()
            SessionManager.onSessionFinished()
            handleLogout(getString(StringRes.home_status_expired))
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { showConnectError(e) }
    }
}

/** The login session's end: marked expired, as notifySessionExpired does. */
private object SessionManager {
    fun onSessionFinished() {
        ApiHelper.sessionExpired = true
    }
}

/** Logs out and opens the login page in a new task; [message] has already been shown. */
private fun FirstFragment.handleLogout(message: String) {
    Log.i("FirstFragment", "logout: $message")
    ApiHelper.logout(requireContext())
    val intent = Intent(requireContext(), LoginActivity::class.java).putExtra("extra_force_login", true)
    // Clearing the task removes this activity stack, so pressing back on the login page does not
    // return here.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
    activity?.finish()
}
