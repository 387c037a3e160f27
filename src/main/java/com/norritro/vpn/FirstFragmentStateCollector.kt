package com.norritro.vpn

import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

/**
 * Renders each emitted VPN state onto the fragment's views. A value that is not a StateBase throws
 * ClassCastException.
 */
class FirstFragmentStateCollector(private val fragment: FirstFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val state = value as StateBase
        // Emissions that arrive while the fragment is detached or its view is gone are dropped, so
        // the bindings are never touched.
        if (!fragment.isAdded || fragment._binding == null) return
        VpnStateManager.wireNameOf(state)
        val binding = fragment._binding ?: return
        val statusSubtitle = binding.statusSubtitle
        when (state) {
            is IdleState -> fragment.updateUIState(0)
            is ConnectingState -> {
                fragment.updateUIState(1)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_tunnel)
            }
            is VpnEstablishedState -> {
                fragment.updateUIState(4)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_pipeline)
            }
            is XrayStartingState -> {
                fragment.updateUIState(5)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_core)
            }
            is CoreStartedState -> {
                fragment.updateUIState(2)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_handshake)
            }
            is VerifyingState -> {
                fragment.updateUIState(6)
                statusSubtitle.text = fragment.getString(StringRes.status_connecting_test)
            }
            is ConnectedState -> fragment.updateUIState(3)
            is ReconnectingState -> {
                fragment.updateUIState(7)
                statusSubtitle.text = fragment.getString(StringRes.status_reconnecting)
            }
            is DisconnectingState -> {
                // Only the two labels change here. updateUIState is not called, so the previous UI
                // state stays in place.
                binding.status.text = fragment.getString(StringRes.status_disconnecting)
                statusSubtitle.text = fragment.getString(StringRes.status_disconnecting_tunnel)
            }
            is DisconnectedState -> fragment.updateUIState(0)
            is ErrorState -> {
                fragment.updateUIState(0)
                // A null error message is shown as "--".
                Toast.makeText(fragment.requireContext(), fragment.getString(StringRes.connect_error_format, state.message ?: "--"), Toast.LENGTH_LONG).show()
            }
        }
    }
}
