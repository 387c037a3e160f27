/*
 * Runs Google sign-in and either passes the ID token on to the activity's login or clears the
 * loading state, toasting any message.
 */
package com.norritro.vpn

import android.widget.Toast

private suspend fun googleSignInAndLogin(activity: LoginActivity) {
    when (val result = GoogleSignInHelper.signIn(activity)) {
        is SignInCancelled -> activity.setGoogleLoading(false)
        is NoCredentialResult -> {
            activity.setGoogleLoading(false)
            Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
        }
        is ErrorResult -> {
            activity.setGoogleLoading(false)
            Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
        }
        is IdTokenSuccess -> activity.doGoogleLogin(result.idToken)
    }
}
