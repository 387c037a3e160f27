/*
 * Successful Google sign-in result carrying the ID token; equality and hashing depend only on that
 * token.
 */
package com.norritro.vpn

class IdTokenSuccess(val idToken: String) : GoogleSignInHelper.GoogleAuthResult() {
    override fun toString() = "Success(idToken=$idToken)"
    override fun equals(other: Any?) = this === other || (other is IdTokenSuccess && idToken == other.idToken)
    override fun hashCode() = idToken.hashCode()
}
