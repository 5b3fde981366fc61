package ai.raltanor.setup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kotlin.coroutines.Continuation;

/** Work in progress (issue 9): replaced by the full pairing service. */
public final class PairingService extends Service {
    public volatile int status;

    public static Object pairAndProvision(PairingService service, String code, Continuation continuation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
