package com.norritro.vpn

/**
 * The loading state carries no data, so one shared instance serves everywhere.
 */
object IdTokenLoading : GoogleSignInHelper.IdTokenResult()

/** The name ProfileFragment.bindGoogle uses for the cancelled picker. */
typealias GoogleAuthCancelled = IdTokenLoading
