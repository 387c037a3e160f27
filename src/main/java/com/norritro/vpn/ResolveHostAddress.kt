/*
 * Resolves a domain name to its textual IP address with a blocking lookup.
 */
package com.norritro.vpn

import java.net.InetAddress

class ResolveHostAddress(private val domain: String) {
    suspend fun resolve(): String? {
        return InetAddress.getByName(domain).hostAddress
    }
}
