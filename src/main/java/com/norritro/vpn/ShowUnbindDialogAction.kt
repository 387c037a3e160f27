/*
 * Wraps showUnbindDialog as a no-argument function object that calls it.
 */
package com.norritro.vpn

internal class ShowUnbindDialogAction(
    private val fragment: ProfileFragment
) : () -> Unit {
    override fun invoke() {
        fragment.showUnbindDialog()
    }
}
