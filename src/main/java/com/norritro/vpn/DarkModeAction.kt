/*
 * Adapts ProfileFragment.setDarkMode into an (Int) -> Unit function, passing the mode through
 * unchanged.
 */
package com.norritro.vpn

/** 深色模式操作 */
class DarkModeAction(private val fragment: ProfileFragment) : (Int) -> Unit {
    override fun invoke(mode: Int) {
        fragment.setDarkMode(mode)
    }
}
