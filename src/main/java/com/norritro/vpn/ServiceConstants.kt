package com.norritro.vpn

/**
 * VPN stop reasons told to the session listener (MainActivityReasonHandler); only the ones it reads.
 */
object ServiceConstants {
    const val KICK_REASON_MAX_DEVICES = "max_devices"
    const val KICK_REASON_MEMBERSHIP_EXPIRED = "membership_expired"
    const val REASON_USER_INITIATED = "user_initiated"
    const val REASON_CANCELED = "canceled"
    const val REASON_UNKNOWN = "unknown"
}
