/*
 * Carries whether to disconnect together with a reason string, compared by value.
 */
package com.norritro.vpn

data class DisconnectSignal(val disconnect: Boolean, val reason: String)
