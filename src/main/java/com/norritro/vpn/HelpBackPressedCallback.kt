/*
 * Back handler for the help screen that steps back through web view history and leaves the screen
 * only when no history remains.
 */
package com.norritro.vpn

import androidx.activity.OnBackPressedCallback

class HelpBackPressedCallback(private val helpActivity: HelpActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val binding = helpActivity.binding
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            // Disabling itself first stops the dispatcher from sending this press back into this
            // callback.
            isEnabled = false
            helpActivity.onBackPressedDispatcher.onBackPressed()
        }
    }
}
