package com.norritro.vpn

/** The client config that ConfigManager fetches; the same type as RemoteConfig. */
typealias VpnClientConfig = RemoteConfig
