package com.norritro.vpn

/**
 * A single shared ApkVerifier.Result instance that adds no state of its own.
 */
internal object EmptyVerifyResult : ApkVerifier.Result()
