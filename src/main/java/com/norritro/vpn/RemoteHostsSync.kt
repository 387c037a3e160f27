/*
 * Fetches the remote host list and stores it, reporting the stored count and whether the stored
 * version string changed. syncNow and syncIfDue serialise through one Mutex. syncIfDue skips the
 * fetch while the last recorded sync is newer than minIntervalMs. syncOnStart runs at most one
 * short-timeout sync and gives up when the mutex is busy.
 */
package com.norritro.vpn

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object RemoteHostsSync {

    data class SyncResult(val count: Int, val changed: Boolean)

    private const val TAG = "RemoteHostsSync"
    private val mutex = Mutex()
    /**
     * Volatile so the unlocked first check in syncOnStart sees writes from other threads.
     */
    @Volatile
    @JvmField
    var syncStarted = false

    @JvmStatic
    fun getRecentSyncResult(context: Context, minIntervalMs: Long): Result<SyncResult>? {
        val prefs = RoutingStore.getRoutingPrefs(context)
        val lastSyncAt = prefs.getLong("remote_hosts_sync_at", 0L)
        if (lastSyncAt > 0L) {
            val elapsed = System.currentTimeMillis() - lastSyncAt
            // Reuses the stored count only for 0 ≤ elapsed < minIntervalMs: with 60 000 ms, a sync
            // 30 s ago is reused, while a negative elapsed counts as due. A null return means a
            // sync should run.
            if (elapsed in 0 until minIntervalMs) {
                val currentCount = RoutingStore.getRemoteHostsCount(context)
                return Result.success(SyncResult(currentCount, false))
            }
        }
        return null
    }

    suspend fun performSync(
        context: Context,
        connectTimeoutMs: Int?,
        readTimeoutMs: Int?
    ): Result<SyncResult> {
        val prevVer = RoutingStore.getRoutingPrefs(context).getString("remote_hosts_version", null)
        val prefs = RoutingStore.getRoutingPrefs(context)
        val editor = prefs.edit()
        // The attempt time is recorded before the fetch, whatever its outcome.
        editor.putLong("remote_hosts_attempt_at", System.currentTimeMillis())
        editor.apply()
        val payloadResult = VpnApiClient.fetchHosts(context, connectTimeoutMs, readTimeoutMs)
        return payloadResult.fold(
            onSuccess = { payload ->
                try {
                    // Stores the fetched hosts off the main thread and yields their count
                    val count = withContext(Dispatchers.IO) {
                        RoutingStore.saveRemoteHosts(context, payload)
                    }
                    val newVer = RoutingStore.getRoutingPrefs(context).getString("remote_hosts_version", null)
                    // A null previous version followed by a stored one counts as changed.
                    val configChanged = (newVer != prevVer)
                    Result.success(SyncResult(count, configChanged))
                } catch (e: Exception) {
                    Result.failure(e)
                }
            },
            onFailure = { error ->
                Result.failure(error)
            }
        )
    }

    suspend fun syncNow(context: Context): Result<SyncResult> {
        return mutex.withLock {
            performSync(context, null, null)
        }
    }

    suspend fun syncIfDue(context: Context, minIntervalMs: Long): Result<SyncResult> {
        // Checked once without the lock to avoid waiting, and again inside it, since a sync that
        // held the lock may have just recorded its time.
        getRecentSyncResult(context, minIntervalMs)?.let { return it }
        return mutex.withLock {
            getRecentSyncResult(context, minIntervalMs) ?: performSync(context, null, null)
        }
    }

    suspend fun syncOnStart(context: MyVpnService): Result<SyncResult>? {
        // Returns null instead of waiting. A failed tryLock leaves syncStarted false, so a later
        // call can still run the start sync.
        if (syncStarted || !mutex.tryLock()) return null
        try {
            // Rechecked under the lock, because another caller may have set the flag between the
            // first check and tryLock.
            if (syncStarted) return null
            syncStarted = true
            return performSync(context, 800, 1_000)
        } finally {
            mutex.unlock()
        }
    }
}
