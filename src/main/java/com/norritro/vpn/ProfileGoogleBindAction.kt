/*
 * Binds a Google account to the signed-in user from the profile screen. It reads the current bind
 * status and asks for the account password unless that status says none is set. It then runs
 * Google sign-in and sends the resulting ID token with that password to the server. The Google
 * controls stay busy throughout, and the finally block clears that state and reloads the status
 * only if the fragment still has a view.
 */
package com.norritro.vpn

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

suspend fun ProfileFragment.bindGoogle() {
    this.setGoogleBusy(true)
    try {
        val result = VpnApiClient.queryGoogleBindStatus(requireContext())
        if (isAdded && _binding != null) {
            val status = result.getOrNull()
            if (status != null) {
                this.lastGoogleStatus = status
                this.renderGoogleStatus(status)
            }
            // A failed status query leaves status null, which still prompts for the password; only
            // a known account with no password skips the prompt.
            val promptedPassword = if (status != null && !status.hasPassword) {
                null
            } else {
                // A null answer ends the function before sign-in, and the finally block still
                // clears the busy state.
                awaitPasswordOrNull() ?: return
            }
            val authResult = GoogleSignInHelper.signIn(requireActivity() as AppCompatActivity)
            // A cancelled sign-in stays silent, while the other two failure results show their
            // message.
            when (authResult) {
                is SignInCancelled -> {}
                is NoCredentialResult -> {
                    Toast.makeText(requireContext(), authResult.message, Toast.LENGTH_LONG).show()
                }

                is ErrorResult -> {
                    Toast.makeText(
                        requireContext(),
                        authResult.message,
                        Toast.LENGTH_LONG
                    ).show()
                }

                is IdTokenSuccess -> {
                    val bindResult = googleBindCoroutine(
                        requireContext(),
                        authResult.idToken,
                        promptedPassword
                    )
                    if (isAdded && _binding != null) {
                        bindResult.onSuccess {
                            Toast.makeText(
                                requireContext(),
                                getString(StringRes.google_bind_success),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        bindResult.onFailure { e ->
                            Toast.makeText(
                                requireContext(),
                                this.getString(
                                    StringRes.google_bind_failed_format,
                                    e.message ?: "--"
                                ),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        }
    } finally {
        if (isAdded && _binding != null) {
            this.setGoogleBusy(false)
            this.refreshGoogleStatus()
        }
    }
}
