/*
 * Yields the single wrapped interface exactly once; after that hasNext is false and next throws
 * NoSuchElementException.
 */
package com.norritro.vpn

import io.nekohasekai.libbox.NetworkInterface
import io.nekohasekai.libbox.NetworkInterfaceIterator

/** Hands the core the one default interface VpnPlatformInterface.getInterfaces found. */
class SingleInterfaceIterator(private val iface: NetworkInterface) : NetworkInterfaceIterator {
    private var done = false

    override fun hasNext(): Boolean = !done

    override fun next(): NetworkInterface {
        if (done) throw NoSuchElementException()
        done = true
        return iface
    }
}
