/*
 * Shows cached servers first, then refreshes config and redraws with fresh servers if the fragment
 * is still attached.
 */
package com.norritro.vpn

import android.view.View

suspend fun NodeFragment.loadNodes() {
        allServers = ConfigManager.getAllServers()
        applyNodeState()
        ConfigManager.fetchConfig(requireContext())
        if (!isAdded || _binding == null) return
        val fresh = ConfigManager.getAllServers()
        // An empty fresh list keeps the cached servers.
        allServers = fresh.ifEmpty { allServers }
        applyNodeState()
        binding.expiredBanner.visibility = if (ConfigManager.isServerExpired) View.VISIBLE else View.GONE
    }
