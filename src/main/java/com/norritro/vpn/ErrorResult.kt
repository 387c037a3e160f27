/*
 * Failed Google auth outcome carrying a message, printed as Error(message=...).
 */
package com.norritro.vpn

data class ErrorResult(val message: String) : GoogleSignInHelper.GoogleAuthResult() {
    override fun toString(): String = "Error(message=$message)"
}
