package com.norritro.vpn

suspend fun TrafficQuotaCollector2(fragment: FirstFragment) {
    // Hands every trafficQuota emission to a TrafficQuotaCollector bound to this fragment.
    VpnStateManager.trafficQuota.collect(TrafficQuotaCollector(fragment))
}

/** The call form FirstFragmentLaunchCoroutine uses. */
internal suspend fun FirstFragment.collectTrafficQuota() = TrafficQuotaCollector2(this)
