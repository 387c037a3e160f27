/*
 * Callback object that opens the change-password dialog on the given ProfileFragment.
 */
package com.norritro.vpn

class ChangePasswordAction(private val fragment: ProfileFragment) : () -> Unit {
    override fun invoke() = fragment.showChangePasswordDialog()
}
