/*
 * Supplies the ADB library with the session's identity: the private key and certificate come from
 * the first and second slots of the session's credentials pair, and the device API level and a
 * 20-second timeout are set at construction.
 */
package app.pairing;

import android.os.Build;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.concurrent.TimeUnit;

public final class RaltanorAdbConnectionManager extends AbsAdbConnectionManager {
    public final AdbSession adbHost;

    public RaltanorAdbConnectionManager(AdbSession adbSession) {
        this.adbHost = adbSession;
        setApi(Build.VERSION.SDK_INT);
        setTimeout(20L, TimeUnit.SECONDS);
    }

    @Override
    public final String getDeviceName() {
        return "Raltanor";
    }

    @Override
    public final Certificate getCertificate() {
        return (Certificate) this.adbHost.credentials.second;
    }

    @Override
    public final PrivateKey getPrivateKey() {
        return (PrivateKey) this.adbHost.credentials.first;
    }
}
