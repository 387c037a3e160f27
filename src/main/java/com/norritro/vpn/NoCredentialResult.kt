package com.norritro.vpn

/**
 * The GoogleAuthResult case for no credential, carrying a message.
 */
data class NoCredentialResult(val message: String) : GoogleSignInHelper.GoogleAuthResult()
