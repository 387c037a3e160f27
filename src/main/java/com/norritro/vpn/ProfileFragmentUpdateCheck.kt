/*
 * Checks for an app update, showing a checking label meanwhile. A returned info opens the install
 * dialog, a null result shows a success tip, and a failure shows a failure tip.
 */
package com.norritro.vpn

import app.parcel.showModernTipDialog

internal suspend fun ProfileFragment.checkUpdateFlow() {
    if (_binding == null) return
    binding.checkUpdateLabel.text = getString(StringRes.checking)
    val result = com.norritro.vpn.ConfigManager.checkUpdate(requireContext())
    result.onSuccess { info: com.norritro.vpn.AppUpdateInfo? ->
        if (info != null) apkInstallHelper?.showUpdateDialog(info)
        else showModernTipDialog(getString(StringRes.check_update), getString(StringRes.check_success))
    }.onFailure {
        showModernTipDialog(getString(StringRes.check_update), getString(StringRes.check_failed))
    }
    // Checked again because the view may be gone after the suspending check.
    if (_binding != null) binding.checkUpdateLabel.text = getString(StringRes.check_update)
}
