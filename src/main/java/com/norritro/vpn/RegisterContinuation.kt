/*
 * Finishes a registration by restoring the form. On success it toasts and opens the main screen,
 * and on failure it shows the error and reloads the captcha.
 */
package com.norritro.vpn

import android.view.View
import android.widget.Toast

private suspend fun RegisterContinuation(
    activity: LoginActivity,
    username: String,
    password: String,
    email: String,
    emailCode: String,
    captchaId: String,
    captchaCode: String
) {
    val result = VpnApiClient.registerAccount(activity, username, password, email, emailCode, captchaId, captchaCode)
    // The button and spinner are restored before the result is checked, so both paths leave an
    // idle form.
    activity.binding.btnAction.isEnabled = true
    activity.binding.progressBar.visibility = View.GONE

    result.onSuccess { token ->
        Toast.makeText(activity, activity.getString(StringRes.register_success_toast), Toast.LENGTH_SHORT).show()
        activity.startMainActivity()
    }.onFailure { e ->
        Toast.makeText(activity, activity.getString(StringRes.register_failed_toast_format, e.message ?: "--"), Toast.LENGTH_LONG).show()
        // 失败后刷新验证码
        activity.binding.etCaptcha.text?.clear()
        activity.loadCaptcha()
    }
}
