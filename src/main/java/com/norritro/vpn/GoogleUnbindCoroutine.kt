/*
 * Runs the Google unbind flow for the profile screen. It marks the screen busy and refreshes the
 * bind status, then requires a password, prompts for it, calls unbind and reports the outcome by
 * toast. Whatever path it exits by, the finally block clears the busy state and re-queries the
 * status if the view still exists.
 */
package com.norritro.vpn

import android.widget.Toast

internal class GoogleUnbindCoroutine(
    private val fragment: ProfileFragment,
) : SuspendBlock {
    override suspend fun invoke() {
        fragment.setGoogleBusy(true)
        try {
            val refreshedResult = fragment.requireContext().let {
                VpnApiClient.queryGoogleBindStatus(it)
            }
            // The fragment may have been detached or lost its view during the request, so stop
            // before touching the UI.
            if (!fragment.isAdded || fragment._binding == null) return

            refreshedResult.getOrNull()?.let { status ->
                fragment.lastGoogleStatus = status
                fragment.renderGoogleStatus(status)
                // This return leaves invoke, not just the lambda, so an already-unbound account
                // ends the flow.
                if (!status.bound) return
            }

            // Falls back to the last known status, then to true, so a failed refresh still lets
            // the user continue.
            val hasPassword = refreshedResult.getOrNull()?.hasPassword
                ?: fragment.lastGoogleStatus?.hasPassword
                ?: true
            if (!hasPassword) {
                Toast.makeText(fragment.requireContext(), fragment.getString(StringRes.google_unbind_need_password), Toast.LENGTH_LONG).show()
                return
            }

            // Null from the prompt ends the flow without calling unbind.
            val password = fragment.awaitPasswordOrNull() ?: return
            val result = fragment.requireContext().let {
                unbindGoogle(it, password)
            }
            if (!fragment.isAdded || fragment._binding == null) return
            if (result.isSuccess) {
                Toast.makeText(fragment.requireContext(), fragment.getString(StringRes.google_unbind_success), Toast.LENGTH_SHORT).show()
            }
            result.exceptionOrNull()?.let {
                Toast.makeText(fragment.requireContext(), fragment.getString(StringRes.google_unbind_failed_format, it.message ?: "--"), Toast.LENGTH_LONG).show()
            }
        } finally {
            if (fragment.isAdded && fragment._binding != null) {
                fragment.setGoogleBusy(false)
                fragment.refreshGoogleStatus()
            }
        }
    }
}
