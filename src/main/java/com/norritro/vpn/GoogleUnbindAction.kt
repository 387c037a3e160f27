/*
 * Callable that starts the profile fragment's Google unbind flow when invoked.
 */
package com.norritro.vpn

class GoogleUnbindAction(private val fragment: ProfileFragment) : () -> Unit {
    override fun invoke() {
        fragment.startGoogleUnbind()
    }
}
