/*
 * Callback that refreshes the host-block text, then restarts the VPN if needed.
 */
package com.norritro.vpn

class HostBlockSyncAction(private val fragment: ProfileFragment) : () -> Unit {
    override fun invoke() {
        fragment.updateHostBlockText()
        fragment.restartVpnIfNeeded("Host 拦截规则同步")
    }
}
