/*
 * Unbinds this device on the server. On success it logs out and restarts at a forced login; on
 * failure it shows the error message in a toast.
 */
package com.norritro.vpn

import android.content.Intent
import android.widget.Toast

internal suspend fun ProfileFragment.unbindProfile() {
    val result = VpnApiClient.unbindDevice(requireContext())
    result.onSuccess { data ->
        if (isAdded) {
            VpnApiClient.logout(requireContext())
            Toast.makeText(requireContext(), getString(R.string.unbind_success), Toast.LENGTH_LONG).show()
            val intent = Intent(requireContext(), LoginActivity::class.java)
            // Both flags clear the existing task, so back cannot return to the profile.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("extra_force_login", true)
            startActivity(intent)
            activity?.finish()
        }
    }
    result.onFailure { exception ->
        if (isAdded) {
            Toast.makeText(requireContext(), getString(R.string.unbind_failed_format, exception.message ?: ""), Toast.LENGTH_LONG).show()
        }
    }
}
