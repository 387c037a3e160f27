/*
 * Sends a password reset request, then turns the result into a long toast. A server message is
 * preferred, with a string resource as the fallback. The send button is re-enabled and the captcha
 * is cleared and reloaded whether or not the request worked.
 */
package com.norritro.vpn

import android.widget.ImageView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

suspend fun ForgotPasswordSender(
    activity: LoginActivity,
    username: String,
    captchaId: String,
    captchaCode: String,
    btnSendCode: MaterialButton,
    etCaptcha: TextInputEditText?,
    ivCaptcha: ImageView?
) {
    val result = requestPasswordReset(username, captchaId, captchaCode, activity)
    btnSendCode.isEnabled = true
    result.onSuccess {
        val msg = it.message.orEmpty().ifEmpty { activity.getString(R.string.forgot_password_request_tips) }
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }
    result.onFailure {
        val msg = it.message ?: activity.getString(R.string.forgot_password_request_failed)
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }
    // A captcha is treated as single-use, so a new one is always loaded after a request.
    etCaptcha?.text?.clear()
    activity.loadForgotCaptcha(ivCaptcha)
}
