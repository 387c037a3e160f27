/*
 * Sends old and new passwords through VpnApiClient.changePassword and reports the Result by toast.
 * The dialog is dismissed only on success, so after a failure it stays open for another try.
 */
package com.norritro.vpn

import android.widget.Toast
import androidx.appcompat.app.AlertDialog

internal suspend fun changePasswordFromDialog(
    fragment: ProfileFragment,
    oldPw: String,
    newPw: String,
    dialog: AlertDialog,
) {
    val result = VpnApiClient.changePassword(fragment.requireContext(), oldPw, newPw)
    if (result.isSuccess) {
        Toast.makeText(
            fragment.requireContext(),
            fragment.getString(StringRes.change_password_success),
            Toast.LENGTH_SHORT
        ).show()
        dialog.dismiss()
    }
    // On failure the exception message is shown, or a generic failure string when that message is
    // null.
    result.exceptionOrNull()?.let { error ->
        Toast.makeText(
            fragment.requireContext(),
            error.message ?: fragment.getString(StringRes.change_password_failed),
            Toast.LENGTH_LONG
        ).show()
    }
}
