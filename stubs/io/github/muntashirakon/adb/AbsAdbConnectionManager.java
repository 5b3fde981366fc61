// Stand-in for libadb-android's AbsAdbConnectionManager (the library is not served here), with only
// the members this app calls. The device's adb daemon behind it is a plain stand-in on this machine,
// given by system properties:
//   raltanor.adb.pairingCode  the code the pairing dialog shows; pair() accepts only it
//   raltanor.adb.pairingPort  the pairing port (AdbMdns reports it for adb-tls-pairing)
//   raltanor.adb.connectPort  the wireless-debugging port (AdbMdns reports it for adb-tls-connect)
//   raltanor.adb.binDir       optional: a directory put first on PATH for shell: commands, standing in
//                             for the device's own commands (e.g. a dpm script)
// pair() on any other port is refused (no pairing dialog open); connect() succeeds only on the connect
// port with a certificate paired before; "shell:<command>" streams run `sh -c <command>` here and
// stream its output (stderr merged).
package io.github.muntashirakon.adb;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public abstract class AbsAdbConnectionManager implements Closeable {
    /** Public keys the stand-in device has paired with, as adbd keeps them across connections. */
    private static final Set<String> PAIRED = ConcurrentHashMap.newKeySet();
    private volatile boolean connected;

    /** The stand-in device answers at once and speaks every API level. */
    public void setApi(int api) {
    }

    /**
     * The timeout is ignored here; the real manager uses it to limit its waits on the connection.
     */
    public void setTimeout(long timeout, TimeUnit unit) {
    }

    protected abstract String getDeviceName();

    protected abstract Certificate getCertificate();

    protected abstract PrivateKey getPrivateKey();

    public boolean pair(String host, int port, String pairingCode) throws Exception {
        if (port != Integer.getInteger("raltanor.adb.pairingPort", -1)) {
            throw new ConnectException("Connection refused: " + host + ":" + port);
        }
        if (!pairingCode.equals(System.getProperty("raltanor.adb.pairingCode"))) {
            return false;
        }
        PAIRED.add(publicKey());
        return true;
    }

    public boolean connect(String host, int port) throws Exception {
        if (port != Integer.getInteger("raltanor.adb.connectPort", -1)) {
            throw new ConnectException("Connection refused: " + host + ":" + port);
        }
        connected = PAIRED.contains(publicKey());
        return connected;
    }

    public AdbStream openStream(String destination) throws IOException, InterruptedException {
        if (!connected) {
            throw new IOException("Not connected to adbd");
        }
        // Only shell: destinations work here; the real manager opens any adbd service, such as
        // sync: or tcp:.
        if (!destination.startsWith("shell:")) {
            throw new IOException("Unsupported service: " + destination);
        }
        ProcessBuilder builder = new ProcessBuilder("sh", "-c", destination.substring(6)).redirectErrorStream(true);
        String binDir = System.getProperty("raltanor.adb.binDir");
        if (binDir != null) {
            builder.environment().put("PATH", binDir + File.pathSeparator + System.getenv("PATH"));
        }
        return new AdbStream(builder.start());
    }

    @Override
    public void close() throws IOException {
        // Only marks the manager disconnected; processes of streams already opened keep running,
        // whereas the real manager closes its open streams with the connection.
        connected = false;
    }

    private String publicKey() {
        return Base64.getEncoder().encodeToString(getCertificate().getPublicKey().getEncoded());
    }
}
