/*
 * Suspends while collecting VpnStateManager.traffic into a TrafficSpeedCollector for this
 * fragment.
 */
package com.norritro.vpn

suspend fun FirstFragment.collectTrafficFlow() {
    VpnStateManager.traffic.collect(TrafficSpeedCollector(this))
}
