/*
 * Refreshes the member screen from the server, showing a loader during the fetch and a toast with
 * either success or the failure message.
 */
package com.norritro.vpn

import android.widget.Toast

suspend fun MemberFragment.refreshMember() {
    showLoading(true)
    val result = VpnApiClient.fetchUserStatus(requireContext())
    showLoading(false)
    // Skip all UI work if the view was destroyed while the fetch was suspended.
    if (_binding == null) return
    result.onSuccess { status ->
        updateMemberUI(status)
        Toast.makeText(
            requireContext(),
            getString(StringRes.member_status_refreshed),
            Toast.LENGTH_SHORT
        ).show()
    }
    result.onFailure { e ->
        Toast.makeText(
            requireContext(),
            this.getString(StringRes.member_refresh_failed_format, e.message),
            Toast.LENGTH_SHORT
        ).show()
    }
}
