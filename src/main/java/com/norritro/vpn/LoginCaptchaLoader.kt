/*
 * Loads the forgot-password captcha into the given view. It stores the captcha id in
 * forgotCaptchaId and decodes the part after "base64," as a bitmap.
 */
package com.norritro.vpn

import android.widget.ImageView
import android.widget.Toast
import kotlinx.coroutines.delay

internal suspend fun LoginActivity.loadCaptchaWithRetry(ivForgotCaptcha: ImageView, retryCount: Int) {
    VpnApiClient.fetchCaptcha(this).fold(
        onSuccess = { captchaInfo ->
            forgotCaptchaId = captchaInfo.captchaId
            val imageBytes = android.util.Base64.decode(
                captchaInfo.base64Image.substringAfter("base64,"), android.util.Base64.DEFAULT
            )
            ivForgotCaptcha.setImageBitmap(
                android.graphics.BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            )
            ivForgotCaptcha.setAlpha(1f)
        },
        onFailure = {
            if (retryCount < 2) {
                // Waits longer on each try: retryCount 0 waits 1 s and 1 waits 2 s. From 2 on it
                // stops and shows a reload hint.
                delay((retryCount + 1) * 1000L)
                loadForgotCaptcha(ivForgotCaptcha, retryCount + 1)
            } else {
                ivForgotCaptcha.setAlpha(1f)
                Toast.makeText(this, getString(StringRes.login_captcha_reload_hint), Toast.LENGTH_SHORT).show()
            }
        }
    )
}
