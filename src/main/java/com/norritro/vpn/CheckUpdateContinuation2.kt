package com.norritro.vpn

private suspend fun CheckUpdateContinuation2(fragment: FirstFragment) {
    val ctx = fragment.requireContext()
    ConfigManager.checkUpdate(ctx)
        .onSuccess { info ->
            if (info != null) {
                // A null info means no update is available, so no dialog is shown.
                fragment.apkInstallHelper?.showUpdateDialog(info)
            }
        }
        .onFailure { e ->
            e.message
        }
}

/** The name UpdateConfigContinuation calls this check by. */
internal suspend fun FirstFragment.checkAppUpdate() = CheckUpdateContinuation2(this)
