package com.norritro.vpn

/**
 * A cancelled sign-in carries no data, so one shared instance serves everywhere.
 */
object SignInCancelled : GoogleSignInHelper.GoogleAuthResult()
