package com.norritro.vpn

/**
 * The IdTokenResult case for no credential, carrying a message.
 */
data class NoCredential(val message: String) : GoogleSignInHelper.IdTokenResult()

/** The names signIn and ProfileFragment.bindGoogle use for this case. */
typealias NoCredentialResult = NoCredential
typealias GoogleAuthError = NoCredential
