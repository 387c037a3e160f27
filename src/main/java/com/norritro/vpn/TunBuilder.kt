package com.norritro.vpn

import io.nekohasekai.libbox.TunOptions

/**
 * Opens the tun interface the core asks for and returns its file descriptor. MyVpnService
 * implements it with VpnService.Builder.
 */
interface TunBuilder {
    fun buildTun(options: TunOptions): Int
}
