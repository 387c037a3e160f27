package com.norritro.vpn

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Members of the API object whose implementations report failures through
// ErrorReporter. Kept as extensions in their own file (like fetchCaptcha and accountLogin), so that
// VpnApiClient.kt itself builds without ErrorReporter.

/** The user status (GET /api/user/status), off the main thread. */
suspend fun VpnApiClient.fetchUserStatus(context: Context): Result<VpnApiClient.UserStatus> =
    withContext(Dispatchers.IO) { com.norritro.vpn.fetchUserStatus(context) }

suspend fun VpnApiClient.fetchStatus(context: Context): VpnApiClient.UserStatus? = fetchUserStatus(context).getOrNull()

/** The user status as traffic figures (needs initialize); a ban answer (BanException) is returned as isBanned. */
suspend fun VpnApiClient.refreshTrafficInfoDetailed(): VpnApiClient.TrafficInfoResult {
    val result = fetchUserStatus(requireAppContext())
    val ban = result.exceptionOrNull() as? BanException
    if (ban != null) {
        return VpnApiClient.TrafficInfoResult(VpnApiClient.TrafficInfo(0L, 0L, false), true, ban.banReason, ban.bannedUntil)
    }
    val status = result.getOrThrow()
    val info = VpnApiClient.TrafficInfo(status.uploadBytes + status.downloadBytes, status.totalBytesLimit, status.trafficExceeded)
    trafficFlow.value = info
    return VpnApiClient.TrafficInfoResult(info, status.banned, status.banReason, status.bannedUntil)
}
