package com.norritro.vpn

/**
 * The IdTokenResult case for no credential, carrying a message.
 */
data class NoCredential(val message: String) : GoogleAuthManager.IdTokenResult()
