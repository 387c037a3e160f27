package com.norritro.vpn

/** The routing and host-list preference store (InputNormalizer, TAG "RoutingPrefs") under the names its callers use. */
typealias RoutingManager = InputNormalizer
typealias RoutingStore = InputNormalizer
