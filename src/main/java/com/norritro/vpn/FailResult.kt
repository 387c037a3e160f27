package com.norritro.vpn

data class FailResult(val reason: String) : ApkVerifier.Result() {
    /**
     * Prints as Fail(reason=...) instead of the data-class default FailResult(...).
     */
    override fun toString(): String = "Fail(reason=$reason)"
}
