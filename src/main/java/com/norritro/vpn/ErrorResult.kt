package com.norritro.vpn

data class ErrorResult(val message: String) : GoogleSignInHelper.IdTokenResult() {
    /**
     * Printed as Error(...) rather than the class name.
     */
    override fun toString(): String = "Error(message=$message)"
}

/** The name ProfileFragment.bindGoogle uses for a failed sign-in. */
typealias GoogleAuthFailure = ErrorResult
