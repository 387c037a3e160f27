/*
 * Refreshes the home screen's traffic quota. The first call that finds a cached session copies it
 * into the fragment's fields and VpnStateManager before going to the network. Each call then
 * fetches the user status and, while the view exists, either shows the ban dialog or stores the
 * new usage. In the second case, maybeShowTrafficExceededDialog decides on the quota dialog.
 */
package com.norritro.vpn

internal suspend fun FirstFragment.refreshTrafficFlow() {
    if (!isAdded || context == null) return
    // Emit the cached quota once before the network refresh.
    val cachedSession = VpnApiClient.getSessionStatusCache()
    // Once trafficCacheEmitted is set, later calls skip the cache and go straight to the network.
    if (!trafficCacheEmitted && cachedSession != null && _binding != null) {
        trafficCacheEmitted = true
        currentUsedBytes = cachedSession.uploadBytes + cachedSession.downloadBytes
        currentTotalBytesLimit = cachedSession.totalBytesLimit
        currentTrafficExceeded = cachedSession.trafficExceeded
        VpnStateManager.updateTrafficQuota(
            cachedSession.uploadBytes,
            cachedSession.downloadBytes,
            cachedSession.totalBytesLimit,
            cachedSession.trafficExceeded,
            cachedSession.enabled,
        )
    }

    try {
        VpnApiClient.fetchUserStatus(requireContext()).getOrNull()?.let { userStatus ->
            if (isAdded && _binding != null) {
                if (userStatus.banned) {
                    // banDialogShown stops the ban dialog from repeating on each refresh; a
                    // non-banned status resets it below.
                    if (!banDialogShown) {
                        banDialogShown = true
                        showBanDialog(userStatus.banReason, userStatus.bannedUntil)
                    }
                    return@let
                }
                banDialogShown = false
                val totalUsed = userStatus.uploadBytes + userStatus.downloadBytes
                currentUsedBytes = totalUsed
                currentTotalBytesLimit = userStatus.totalBytesLimit
                currentTrafficExceeded = userStatus.trafficExceeded
                VpnStateManager.updateTrafficQuota(
                    userStatus.uploadBytes,
                    userStatus.downloadBytes,
                    userStatus.totalBytesLimit,
                    userStatus.trafficExceeded,
                    userStatus.enabled,
                )
                maybeShowTrafficExceededDialog(
                    userStatus.trafficExceeded || userStatus.totalBytesLimit in 1..totalUsed
                )
            }
        }
    } catch (e: Exception) {
        // A failed refresh is ignored; the next refresh tries again.
    }
}

/** The name FirstFragmentStartVpn calls this refresh by. */
internal suspend fun FirstFragment.refreshTrafficAsync() = refreshTrafficFlow()
