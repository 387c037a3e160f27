/*
 * Checks for an app update and shows the dialog only on success with non-null info, ignoring
 * failures.
 */
package com.norritro.vpn

internal suspend fun checkAppUpdate(fragment: FirstFragment) {
    val ctx = fragment.requireContext()
    ConfigManager.checkUpdate(ctx)
        .onSuccess { info ->
            if (info != null) {
                fragment.apkInstallHelper?.showUpdateDialog(info)
            }
        }
}
