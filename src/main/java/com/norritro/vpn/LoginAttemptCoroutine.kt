/*
 * Runs one login attempt for LoginActivity. It calls accountLogin, restores the form, then either
 * shows a success toast and opens the main screen, or shows the failure message and replaces the
 * captcha.
 */
package com.norritro.vpn

import android.view.View
import android.widget.Toast

internal suspend fun loginAttempt(
  activity: LoginActivity,
  username: String,
  password: String,
  captchaId: String?,
  captchaCode: String?,
) {
  val result = VpnApiClient.accountLogin(
    activity,
    username,
    password,
    captchaId,
    captchaCode,
  )
  // Re-enabled before the result is inspected, so both outcomes leave the form usable again.
  activity.binding.btnAction.isEnabled = true
  activity.binding.progressBar.visibility = View.GONE

  result.onSuccess {
    Toast.makeText(
      activity,
      activity.getString(StringRes.login_success),
      Toast.LENGTH_SHORT,
    ).show()
    activity.startMainActivity()
  }

  result.onFailure { exception ->
    val message = exception.message
    Toast.makeText(
      activity,
      activity.getString(StringRes.login_failed_format, message ?: "--"),
      Toast.LENGTH_LONG,
    ).show()
    // The entered code is cleared and a new captcha loaded, so a retry does not resend a code for
    // the previous captcha.
    activity.binding.etCaptcha.text?.clear()
    activity.loadCaptcha()
  }
}
