package com.norritro.vpn

class GoogleAuthManager {
    /**
     * Sealed, so every subtype must be declared in this module and package.
     */
    sealed class IdTokenResult
}
