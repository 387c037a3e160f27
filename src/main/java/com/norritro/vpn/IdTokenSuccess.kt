package com.norritro.vpn

class IdTokenSuccess(val idToken: String) : GoogleSignInHelper.IdTokenResult() {
    override fun toString() = "Success(idToken=$idToken)"
    /**
     * Equality depends only on idToken, and hashCode matches it.
     */
    override fun equals(other: Any?) = this === other || (other is IdTokenSuccess && idToken == other.idToken)
    override fun hashCode() = idToken.hashCode()
}

/** The name ProfileFragment.bindGoogle uses for the token it binds. */
typealias GoogleAuthNeedsPassword = IdTokenSuccess
