package com.norritro.vpn

/** Smart: mainland China sites go direct, the rest through the proxy. Global: everything through the proxy. */
enum class RoutingMode { SMART, GLOBAL }
