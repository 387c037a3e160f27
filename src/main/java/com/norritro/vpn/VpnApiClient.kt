package com.norritro.vpn

object VpnApiClient {

    /**
     * Kept apart from PasswordResetResult despite identical fields, so the two cannot be swapped.
     */
    data class EmailCodeResult(val sent: Boolean, val message: String)
    data class PasswordResetResult(val sent: Boolean, val message: String)
    /**
     * Only uid, expireAt, expired and enabled are required; ban, traffic and usage fields default
     * to false, zero or empty.
     */
    data class UserStatus(
        val uid: String,
        val expireAt: Long,
        val expired: Boolean,
        val enabled: Boolean,
        val banned: Boolean = false,
        val bannedUntil: Long = 0L,
        val banReason: String = "",
        val uploadBytes: Long = 0L,
        val downloadBytes: Long = 0L,
        val totalBytesLimit: Long = 0L,
        val trafficExceeded: Boolean = false,
        val totalUsed: Long = 0L
    )

    data class CaptchaInfo(val captchaId: String, val base64Image: String)

    data class GoogleLoginResult(
        val uid: String,
        val isNewUser: Boolean,
        val expireAt: Long,
        val emailMasked: String
    )

    data class GoogleBindStatus(
        val bound: Boolean,
        val emailMasked: String,
        val boundAt: Long,
        val hasPassword: Boolean
    )

    data class UnbindStatus(
        val canUnbind: Boolean,
        val lastUnbindAt: Long,
        val nextUnbindAt: Long,
        val remainingSeconds: Long
    )

}
