package com.norritro.vpn

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

internal object GoogleAuthManager {
    private const val TAG = "GoogleAuthManager"

    /**
     * Every outcome is returned as a GoogleAuthResult value rather than thrown.
     */
    suspend fun signIn(activity: AppCompatActivity): GoogleAuthResult =
        if ("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com".isBlank()) {
            ErrorResult(activity.getString(StringRes.google_not_configured))
        } else {
            try {
                val googleIdOption =
                    GetGoogleIdOption.Builder()
                        .setServerClientId("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)
                        .build()
                val request =
                    GetCredentialRequest.Builder()
                        .addCredentialOption(googleIdOption)
                        .build()

                val response = CredentialManager.create(activity).getCredential(activity, request)
                val credential = response.credential
                Log.d(TAG, "[GoogleAuth] credentialType=${credential.type}")
                // A blank idToken falls through to the invalid-credential error.
                if (credential is GoogleIdTokenCredential && credential.idToken.isNotBlank()) {
                    IdTokenSuccess(credential.idToken)
                } else if (credential is CustomCredential &&
                    credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                ) {
                    // The token can also arrive as a CustomCredential of the Google ID type; it is
                    // parsed from its data bundle.
                    try {
                        val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
                        if (googleCredential.idToken.isNotBlank()) {
                            IdTokenSuccess(googleCredential.idToken)
                        } else {
                            ErrorResult(
                                activity.getString(
                                    StringRes.google_credential_failed,
                                    activity.getString(StringRes.google_credential_invalid),
                                ),
                            )
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "[GoogleAuth] parse id token failed: ${e.message}")
                        // "--" fills in when the exception has no message.
                        ErrorResult(activity.getString(StringRes.google_credential_failed, e.message ?: "--"))
                    }
                } else {
                    ErrorResult(
                        activity.getString(
                            StringRes.google_credential_failed,
                            activity.getString(StringRes.google_credential_invalid),
                        ),
                    )
                }
            } catch (e: GetCredentialCancellationException) {
                // A user cancelling the picker yields IdTokenLoading, not an error.
                IdTokenLoading
            } catch (e: NoCredentialException) {
                // NoCredentialException is a GetCredentialException subclass, so it must be caught
                // first to get its own message.
                NoCredentialResult(activity.getString(StringRes.google_no_credential))
            } catch (e: GetCredentialException) {
                ErrorResult(activity.getString(StringRes.google_credential_failed, e.message ?: "--"))
            } catch (e: Exception) {
                ErrorResult(activity.getString(StringRes.google_credential_failed, e.message ?: "--"))
            }
        }
}
