// Stand-in for the Play-services provider's metadata service of androidx.credentials
// (credentials-play-services-auth): a service that is never bound; the manifest gives it the
// androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data naming TestAccountCredentialProvider,
// which is how Credential Manager finds a provider on Android 13 and older.
package signin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class ProviderMetadataHolder extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
