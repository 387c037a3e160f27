/*
 * Shows a server's name, country flag and latency on the first fragment; an unknown ID returns
 * before anything is touched.
 */
package com.norritro.vpn

class UpdateServerInfoCoroutine(private val id: Int, private val fragment: FirstFragment) {
    suspend fun run() {
        val config = ConfigManager.getServerById(id)
        config ?: return
        // With a null binding these writes do nothing, but the latency is still looked up and
        // passed on.
        fragment._binding?.nodeLocation?.text = config.name
        fragment._binding?.nodeFlag?.text = CountryFlags.getFlagEmoji(config.country)
        val latency = fragment.getLatencyForServer(config.id)
        fragment.updateNodeLatency(latency)
    }
}
