/*
 * Resets a still-attached fragment to the disconnected state and toasts the connection error, or a
 * generic unknown-error text.
 */
package com.norritro.vpn

import android.widget.Toast

internal fun FirstFragment.showConnectError(e: Exception) {
    if (!isAdded) return
    updateUIState(FirstFragment.STATE_DISCONNECTED)
    Toast.makeText(requireContext(), getString(R.string.connect_failed_format, e.message ?: getString(R.string.unknown_error)), Toast.LENGTH_SHORT).show()
}
