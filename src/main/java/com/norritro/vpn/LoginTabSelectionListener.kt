/*
 * Tab position 0 selects login mode and any other tab selects register mode. The UI is then
 * refreshed and a fresh captcha is loaded, in that order.
 */
package com.norritro.vpn

import com.google.android.material.tabs.TabLayout

class LoginTabSelectionListener(
    private val activity: LoginActivity
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        activity.isLoginMode = tab?.position == 0
        activity.updateUiMode()
        activity.loadCaptcha()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
