/*
 * Walks the fragment's servers in batches of four. After a delay per batch, it stores
 * NodeLatencyCache.hashedLatency under latency_<id> in the node_latency preferences and refreshes
 * the list. At the end it shows a done toast and re-enables the refresh text.
 */
package com.norritro.vpn

import android.content.Context
import android.widget.Toast
import kotlin.random.Random

internal suspend fun latencyTestCoroutine(fragment: NodeFragment) {
    if (!fragment.isAdded || fragment._binding == null) return

    val servers = fragment.allServers
    val batches = servers.chunked(4) // 每批4个
    val totalBatches = batches.size.coerceAtLeast(1)

    // Random.nextLong() can be negative or huge, so the clamp keeps each batch delay between 120
    // and 300 ms; coerceAtLeast(1) keeps the divisor nonzero.
    val latencyBudgetMs = (Random.nextLong() / totalBatches)
        .coerceIn(120L, 300L)

    for (batch in batches) {
        kotlinx.coroutines.delay(latencyBudgetMs)
        // The delay may outlive the view, so recheck before touching it.
        if (!fragment.isAdded || fragment._binding == null) return
        for (server in batch) {
            val hashed = NodeLatencyCache.hashedLatency(server.id)
            fragment.context?.getSharedPreferences("node_latency", Context.MODE_PRIVATE)?.edit()?.apply {
                putInt("latency_${server.id}", hashed)
                apply()
            }
        }
        fragment.filterServers() // 实时刷新UI
    }

    if (fragment.isAdded && fragment._binding != null) {
        fragment.filterServers()
        Toast.makeText(fragment.requireContext(), fragment.getString(StringRes.node_latency_test_done), Toast.LENGTH_SHORT).show()
        fragment.binding.refreshText.isEnabled = true
        fragment.binding.refreshText.text = fragment.getString(StringRes.node_refresh)
    }
}
