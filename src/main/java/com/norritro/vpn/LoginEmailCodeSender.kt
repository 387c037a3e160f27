/*
 * Sends the registration email code and shows the outcome; success starts the resend countdown,
 * and failure re-enables the send button.
 */
package com.norritro.vpn

import android.widget.Toast

internal suspend fun LoginActivity.sendEmailCode(email: String, captchaId: String, captchaCode: String) {
    sendRegisterEmailCode(email, captchaId, captchaCode, this).fold(
        onSuccess = { result ->
            val msg = result.message.ifEmpty { getString(StringRes.login_email_code_sent) }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            startEmailCodeCountdown()
        },
        onFailure = { e ->
            binding.btnSendEmailCode.isEnabled = true
            Toast.makeText(this, getString(StringRes.login_email_code_send_failed, e.message ?: "--"), Toast.LENGTH_LONG).show()
        }
    )
    // Runs after either outcome, so the next send needs a freshly loaded captcha.
    binding.etCaptcha.text?.clear()
    loadCaptcha()
}
