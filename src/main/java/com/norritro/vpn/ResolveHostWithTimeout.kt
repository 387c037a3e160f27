/*
 * Resolves a domain with a five-second limit, giving null when the limit is hit or the lookup
 * throws.
 */
package com.norritro.vpn

import kotlinx.coroutines.withTimeout

class ResolveHostWithTimeout(private val domain: String) {
    suspend fun run(): String? {
        return try {
            withTimeout(5000) {
                ResolveHostAddress(domain).resolve()
            }
        } catch (e: Exception) {
            null
        }
    }
}
