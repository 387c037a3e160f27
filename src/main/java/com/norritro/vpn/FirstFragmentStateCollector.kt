/*
 * Collects VPN connection states and maps each one onto the first screen: a FirstFragment UI state
 * constant plus, for the intermediate connecting steps, a subtitle naming the current step. It
 * reads the fragment's binding directly, so states that arrive after the view is gone are dropped
 * rather than applied to a destroyed layout. An error resets the screen to disconnected and shows
 * a long toast.
 */
package com.norritro.vpn

import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

class FirstFragmentStateCollector(private val fragment: FirstFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast assumes only StateBase values are emitted; any other value throws
        // ClassCastException.
        val state = value as StateBase
        // Skip the update while the fragment is detached or its view binding has been cleared.
        if (!fragment.isAdded || fragment._binding == null) return
        val binding = fragment._binding ?: return
        val statusSubtitle = binding.statusSubtitle
        when (state) {
            is IdleState -> fragment.updateUIState(FirstFragment.STATE_DISCONNECTED)
            is ConnectingState -> {
                fragment.updateUIState(FirstFragment.STATE_CONNECTING)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_tunnel)
            }
            is VpnEstablishedState -> {
                fragment.updateUIState(FirstFragment.STATE_VPN_ESTABLISHED)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_pipeline)
            }
            is XrayStartingState -> {
                fragment.updateUIState(FirstFragment.STATE_XRAY_STARTING)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_core)
            }
            is CoreStartedState -> {
                fragment.updateUIState(FirstFragment.STATE_CORE_STARTED)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_handshake)
            }
            is VerifyingState -> {
                fragment.updateUIState(FirstFragment.STATE_VERIFYING)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_test)
            }
            is ConnectedState -> fragment.updateUIState(FirstFragment.STATE_CONNECTED)
            is ReconnectingState -> {
                fragment.updateUIState(FirstFragment.STATE_RECONNECTING)
                statusSubtitle.text = fragment.getString(StringRes.status_reconnecting)
            }
            is DisconnectingState -> {
                // Disconnecting leaves the UI state unchanged and only rewrites the two status
                // texts.
                binding.status.text = fragment.getString(StringRes.status_disconnecting)
                statusSubtitle.text = fragment.getString(StringRes.status_disconnecting_tunnel)
            }
            is DisconnectedState -> fragment.updateUIState(FirstFragment.STATE_DISCONNECTED)
            is ErrorState -> {
                fragment.updateUIState(FirstFragment.STATE_DISCONNECTED)
                // A null error message is shown as "--" inside the formatted text.
                Toast.makeText(fragment.requireContext(), fragment.getString(StringRes.connect_error_format, state.message ?: "--"), Toast.LENGTH_LONG).show()
            }
        }
    }
}
