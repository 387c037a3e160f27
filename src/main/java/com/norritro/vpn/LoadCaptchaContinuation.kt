/*
 * Loads the login captcha, decoding the image that follows any data-URI prefix into a bitmap, and
 * retries failed fetches when asked.
 */
package com.norritro.vpn

import android.graphics.BitmapFactory
import android.util.Base64
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private suspend fun LoginActivity.loadCaptcha(autoRetry: Boolean) {
    VpnApiClient.fetchCaptcha(this).onSuccess { captchaInfo ->
        currentCaptchaId = captchaInfo.captchaId
        val base64Data = captchaInfo.base64Image.substringAfter("base64,")
        val imageBytes = Base64.decode(base64Data, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        binding.ivCaptcha.setImageBitmap(bitmap)
        setCaptchaLoaded()
        captchaRetryCount = 0
    }.onFailure { e ->
        val maxRetries = 2
        // With autoRetry, a failure is retried up to twice, after 1000 ms and then 2000 ms. The
        // third failure resets the counter and shows the error.
        if (autoRetry && captchaRetryCount < maxRetries) {
            captchaRetryCount++
            delay((captchaRetryCount * 1000).toDuration(DurationUnit.MILLISECONDS))
            loadCaptcha(true)
        } else {
            captchaRetryCount = 0
            setCaptchaError(e.message ?: "网络异常")
        }
    }
}
