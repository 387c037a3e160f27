package com.norritro.vpn

/**
 * Stateless singleton, so every OK result is this one shared instance.
 */
object ApkVerifierResultOk : ApkVerifier.Result()
