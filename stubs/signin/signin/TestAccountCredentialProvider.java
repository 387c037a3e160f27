// Stand-in for Google's sign-in on the phone, which can't be had here: the Play-services credential
// provider of androidx.credentials (credentials-play-services-auth) together with Google's account
// picker behind it. Credential Manager finds it as it finds that provider on Android 13 and older:
// the class named by the androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data of a service in the
// app's manifest (ProviderMetadataHolder). It offers one fixed test account in a plain picker and
// hands back a Google ID-token credential for it. The ID token is JWT-shaped but unsigned
// ("alg": "none"); its payload holds sub, email and aud (the server client ID the app asked with).
// No Google account or network is used.
package signin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public final class TestAccountCredentialProvider implements CredentialProvider {
    /** The fixed test account: Google user id ("sub"), e-mail and display name. */
    public static final String ACCOUNT_ID = "100000000000000000001";
    public static final String ACCOUNT_EMAIL = "test.account@example.com";
    public static final String ACCOUNT_NAME = "Test Account";

    /** Credential Manager creates the provider with this constructor (by reflection). */
    public TestAccountCredentialProvider(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request,
                                CancellationSignal cancellationSignal, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetGoogleIdOption googleOption = null;
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetGoogleIdOption) googleOption = (GetGoogleIdOption) option;
        }
        if (googleOption == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google ID option in the request")));
            return;
        }
        String audience = googleOption.getServerClientId();
        // The picker is a dialog over the calling activity, shown on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> showPicker(context, audience, executor, callback));
    }

    private void showPicker(Context context, String audience, Executor executor,
                            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        new AlertDialog.Builder(context)
                .setTitle("Choose an account")
                .setItems(new String[]{ACCOUNT_EMAIL}, (dialog, which) -> {
                    GetCredentialResponse response;
                    try {
                        response = new GetCredentialResponse(new GoogleIdTokenCredential.Builder()
                                .setId(ACCOUNT_EMAIL)
                                .setDisplayName(ACCOUNT_NAME)
                                .setIdToken(idToken(audience))
                                .build());
                    } catch (JSONException e) {
                        executor.execute(() -> callback.onError(new NoCredentialException(e.getMessage())));
                        return;
                    }
                    executor.execute(() -> callback.onResult(response));
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                        executor.execute(() -> callback.onError(new GetCredentialCancellationException("Sign-in cancelled"))))
                .setOnCancelListener(dialog ->
                        executor.execute(() -> callback.onError(new GetCredentialCancellationException("Sign-in cancelled"))))
                .show();
    }

    /** header.payload. with an empty signature, each part Base64url without padding. */
    static String idToken(String audience) throws JSONException {
        JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
        JSONObject payload = new JSONObject()
                .put("sub", ACCOUNT_ID)
                .put("email", ACCOUNT_EMAIL)
                .put("aud", audience);
        return base64Url(header) + "." + base64Url(payload) + ".";
    }

    private static String base64Url(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request,
                                   CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Only sign-in is offered")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Nothing is stored, so there is nothing to clear.
        executor.execute(() -> callback.onResult(null));
    }
}
