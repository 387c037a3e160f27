/*
 * A callable action that opens LoginActivity from the profile fragment with "extra_force_login"
 * set to true.
 */
package com.norritro.vpn

import android.content.Intent

/** ProfileFragment 中跳转到登录页并强制重新登录。 */
class LoginRedirectAction(private val fragment: ProfileFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
        intent.putExtra("extra_force_login", true)
        fragment.startActivity(intent)
    }
}
