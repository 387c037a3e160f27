/*
 * Suspend entry point that only delegates to the fragment's startVpnIO.
 */
package com.norritro.vpn

internal suspend fun startVpnCoroutine(fragment: FirstFragment) {
    fragment.startVpnIO()
}
