/*
 * Invoked as a plain function to drop the fragment's account dialog binding.
 */
package com.norritro.vpn

internal class ClearAccountBindingAction(
    private val fragment: ProfileFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.accountDialogBinding = null
    }
}
