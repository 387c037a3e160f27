/*
 * Suspends, passing trafficQuota's values to a TrafficQuotaCollector built on this fragment.
 */
package com.norritro.vpn

suspend fun FirstFragment.collectTrafficQuota() {
    VpnStateManager.trafficQuota.collect(TrafficQuotaCollector(this))
}
