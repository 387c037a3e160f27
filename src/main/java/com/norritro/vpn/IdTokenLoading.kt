package com.norritro.vpn

/**
 * The loading state carries no data, so one shared instance serves everywhere.
 */
object IdTokenLoading : GoogleAuthManager.IdTokenResult()
