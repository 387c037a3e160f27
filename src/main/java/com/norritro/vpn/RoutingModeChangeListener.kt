/*
 * Reacts to a routing mode change by refreshing the routing label, toasting the saved mode and
 * restarting the VPN if needed.
 */
package com.norritro.vpn

import android.widget.Toast

class RoutingModeChangeListener(private val fragment: ProfileFragment) : (RoutingMode) -> Unit {
    override fun invoke(mode: RoutingMode) {
        fragment.updateRoutingText()
        // Any mode other than SMART is labelled global.
        val label = if (mode == RoutingMode.SMART) {
            fragment.getString(R.string.routing_mode_smart)
        } else {
            fragment.getString(R.string.routing_mode_global)
        }
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.routing_mode_saved, label), Toast.LENGTH_SHORT).show()
        fragment.restartVpnIfNeeded("分流模式变更")
    }
}
