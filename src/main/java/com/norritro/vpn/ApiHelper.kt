package com.norritro.vpn

/** The callers' second name for the one API object. */
typealias ApiHelper = VpnApiClient
