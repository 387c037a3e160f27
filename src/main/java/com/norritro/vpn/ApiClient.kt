package com.norritro.vpn

/** The callers' third name for the one API object. */
typealias ApiClient = VpnApiClient
