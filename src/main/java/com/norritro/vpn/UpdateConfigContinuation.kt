/*
 * Force-refreshes the remote config. If the fragment is still attached, it then refreshes the UI
 * and checks for updates, or shows a ban dialog or an error toast.
 */
package com.norritro.vpn

import android.widget.Toast

private suspend fun FirstFragment.updateConfig() {
    if (!isAdded || context == null) return
    val context = requireContext()

    ConfigManager.fetchConfig(context, true).onSuccess {
        // The fragment may detach while the fetch suspends, so attachment is checked again.
        if (isAdded && this@updateConfig.context != null) {
            updateUIWithConfig()
            checkAppUpdate(this)
        }
    }.onFailure { e ->
        if (!isAdded || this@updateConfig.context == null) return@onFailure
        if (e is BanException) {
            showBanDialog(e.banReason, e.bannedUntil)
        } else {
            Toast.makeText(requireContext(), getString(R.string.config_load_failed_format, e.message ?: getString(R.string.unknown_error)), Toast.LENGTH_LONG).show()
        }
    }
}
