/*
 * Disables the send-code button for 60 one-second ticks showing the seconds left, then restores
 * its label and enables it.
 */
package com.norritro.vpn

import kotlinx.coroutines.delay

suspend fun LoginActivity.resendCountdown() {
        for (i in 60 downTo 1) {
            binding.btnSendEmailCode.isEnabled = false
            binding.btnSendEmailCode.text = getString(R.string.login_email_code_resend_format, i)
            delay(1000)
        }
        binding.btnSendEmailCode.text = getString(R.string.login_send_email_code)
        binding.btnSendEmailCode.isEnabled = true
    }
