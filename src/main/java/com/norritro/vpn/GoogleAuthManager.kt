/*
 * Gets a Google ID token through Credential Manager, and signIn turns every outcome into a result
 * value instead of throwing. launchGoogleSignIn maps those values to a returned token or a thrown
 * GoogleSignInException. Both use only BuildConfig.GOOGLE_WEB_CLIENT_ID and the given activity,
 * which shows the picker and supplies the localized messages.
 */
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

/**
 * Google sign-in through Credential Manager.
 */
object GoogleSignInHelper {
    /**
     * signIn returns one of IdTokenSuccess, SignInCancelled, NoCredentialResult or ErrorResult as
     * this type.
     */
    sealed class GoogleAuthResult
    private const val TAG = "GoogleAuthManager"

    suspend fun signIn(activity: AppCompatActivity): GoogleAuthResult =
        if (BuildConfig.GOOGLE_WEB_CLIENT_ID.isBlank()) {
            // A blank client id fails at once without opening Credential Manager.
            ErrorResult(activity.getString(StringRes.google_not_configured))
        } else {
            try {
                // With authorized-account filtering off, the picker lists every Google account on
                // the device, not only those that signed in before.
                val googleIdOption =
                    GetGoogleIdOption.Builder()
                        .setServerClientId(BuildConfig.GOOGLE_WEB_CLIENT_ID)
                        .setFilterByAuthorizedAccounts(false)
                        .build()
                val request =
                    GetCredentialRequest.Builder()
                        .addCredentialOption(googleIdOption)
                        .build()

                // Suspends while the system picker is shown; cancellation and other failures
                // arrive as the exceptions caught below.
                val credential = CredentialManager.create(activity).getCredential(activity, request).credential
                // Only the credential type is logged, never the token.
                Log.d(TAG, "[GoogleAuth] credentialType=${credential.type}")
                // The token can arrive as a typed GoogleIdTokenCredential or as a CustomCredential
                // of the Google ID token type, which must be parsed from its data bundle.
                if (credential is GoogleIdTokenCredential && credential.idToken.isNotBlank()) {
                    IdTokenSuccess(credential.idToken)
                } else if (credential is CustomCredential &&
                    credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                ) {
                    try {
                        val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
                        // A blank token gets the same invalid-credential message as an unknown
                        // credential type.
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
                        ErrorResult(activity.getString(StringRes.google_credential_failed, e.message ?: "--"))
                    }
                } else {
                    // Any other credential type is rejected.
                    ErrorResult(
                        activity.getString(
                            StringRes.google_credential_failed,
                            activity.getString(StringRes.google_credential_invalid),
                        ),
                    )
                }
            } catch (e: GetCredentialCancellationException) {
                // A user cancelling the picker yields SignInCancelled, not an error.
                SignInCancelled
            } catch (e: NoCredentialException) {
                // These specific catches must stay before GetCredentialException, their common
                // supertype, or they would never be reached.
                NoCredentialResult(activity.getString(StringRes.google_no_credential))
            } catch (e: GetCredentialException) {
                ErrorResult(activity.getString(StringRes.google_credential_failed, e.message ?: "--"))
            } catch (e: Exception) {
                // Any other exception also becomes an ErrorResult; a null message shows as "--".
                ErrorResult(activity.getString(StringRes.google_credential_failed, e.message ?: "--"))
            }
        }

    /**
     * The throwing form of signIn used by the login screen: returns the ID token, or throws
     * GoogleSignInException whose errorType tells the cases apart (CANCELED when the user closed
     * the account picker).
     */
    suspend fun launchGoogleSignIn(activity: AppCompatActivity): String =
        when (val result = signIn(activity)) {
            is IdTokenSuccess -> result.idToken
            is SignInCancelled ->
                throw GoogleSignInException(GoogleSignInException.ErrorType.CANCELED, null)
            is NoCredentialResult ->
                throw GoogleSignInException(GoogleSignInException.ErrorType.NOT_AVAILABLE, result.message)
            is ErrorResult ->
                throw GoogleSignInException(GoogleSignInException.ErrorType.UNKNOWN, result.message)
        }

    /**
     * launchGoogleSignIn throws only CANCELED, NOT_AVAILABLE and UNKNOWN, and its message is null
     * for CANCELED.
     */
    class GoogleSignInException(val errorType: ErrorType, message: String?) : Exception(message) {
        enum class ErrorType { CANCELED, NO_NETWORK, NOT_AVAILABLE, SERVER_ERROR, NO_TOKEN, UNKNOWN }
    }
}
