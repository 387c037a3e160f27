/*
 * Wraps startGoogleBind as a no-argument function object that calls it.
 */
package com.norritro.vpn

internal class StartGoogleBindAction(
    private val fragment: ProfileFragment
) : () -> Unit {
    override fun invoke() {
        fragment.startGoogleBind()
    }
}
