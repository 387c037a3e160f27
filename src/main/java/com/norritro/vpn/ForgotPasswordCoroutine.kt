/*
 * Runs a password reset and updates the dialog to match: the confirm button is re-enabled either
 * way, success shows a toast and dismisses, and failure shows the error, clears the captcha field
 * and loads a fresh captcha image.
 */
package com.norritro.vpn

import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText

suspend fun forgotPasswordCoroutine(
  activity: LoginActivity,
  username: String,
  resetCode: String,
  newPassword: String,
  captchaId: String,
  captchaCode: String,
  btnConfirm: Button,
  dialog: AlertDialog,
  etCaptcha: TextInputEditText?,
  ivCaptcha: ImageView?
) {
  val result = resetPassword(username, resetCode, newPassword, captchaId, captchaCode, activity)
  // Re-enabled before branching so the user can retry after a failure.
  btnConfirm.isEnabled = true
  if (result.isSuccess) {
    Toast.makeText(activity, activity.getString(StringRes.forgot_password_success), Toast.LENGTH_SHORT)
      .show()
    dialog.dismiss()
  }
  result.onFailure { e ->
    Toast.makeText(
      activity,
      activity.getString(StringRes.forgot_password_failed_format, e.message ?: "--"),
      Toast.LENGTH_LONG
    ).show()
    etCaptcha?.text?.clear()
    activity.loadForgotCaptcha(ivCaptcha)
  }
}
