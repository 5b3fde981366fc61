// Stand-in for the app update host (https://updates.example), which can't be had here.
// An HTTPS server on 127.0.0.1 with a self-signed certificate for localhost (made at start with
// BouncyCastle) that serves what app.update.UpdateChecker / UpdateDownloader fetch:
//   GET /api/app/latest -> {"versionCode","versionName","url":"https://localhost:<port>/app.apk",
//                           "apkSha256": SHA-256 of the APK file as it was at start}
//   GET /app.apk        -> the APK file's current bytes (so a test can tamper it after start)
// Usage: UpdateHost <port> <apk> <versionCode> <versionName> <truststore-out>
//   (the trust store is PKCS12, password "changeit", for -Djavax.net.ssl.trustStore=...)
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HexFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class UpdateHost {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final int requestedPort;
    private final Path apk;
    private final int versionCode;
    private final String versionName;
    private final AtomicInteger downloads = new AtomicInteger();
    private final AtomicInteger manifestFetches = new AtomicInteger();
    private X509Certificate certificate;
    private String apkSha256;
    private HttpsServer server;
    private ExecutorService executor;

    /** port 0 picks a free port. */
    public UpdateHost(int port, Path apk, int versionCode, String versionName) {
        this.requestedPort = port;
        this.apk = apk;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /** Hashes the APK, makes a fresh key and certificate, and starts serving. */
    public synchronized UpdateHost start() throws IOException, GeneralSecurityException {
        apkSha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk)));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        certificate = selfSigned(keys);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keys.getPrivate(), PASSWORD, new Certificate[] {certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "update-host"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/api/app/latest", this::manifest);
        server.createContext("/app.apk", this::download);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) { server.stop(0); executor.shutdownNow(); server = null; }
    }

    public synchronized int port() { return server.getAddress().getPort(); }

    public String manifestUrl() { return "https://localhost:" + port() + "/api/app/latest"; }

    public String apkUrl() { return "https://localhost:" + port() + "/app.apk"; }

    /** Lowercase hex SHA-256 of the APK as it was at start (what the manifest announces). */
    public synchronized String apkSha256() { return apkSha256; }

    public synchronized X509Certificate certificate() { return certificate; }

    /** Number of GET /app.apk requests answered. */
    public int downloads() { return downloads.get(); }

    /** Number of GET /api/app/latest requests answered. */
    public int manifestFetches() { return manifestFetches.get(); }

    /** An SSLContext whose only trust anchor is this server's certificate. */
    public SSLContext sslContextTrustingThis() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /** Writes a PKCS12 trust store (password "changeit") holding only this server's certificate. */
    public void writeTrustStore(File file) throws IOException, GeneralSecurityException {
        try (OutputStream out = new FileOutputStream(file)) { trustStore().store(out, PASSWORD); }
    }

    private KeyStore trustStore() throws GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try { store.load(null, null); } catch (IOException e) { throw new GeneralSecurityException(e); }
        store.setCertificateEntry("update-host", certificate());
        return store;
    }

    private static X509Certificate selfSigned(KeyPair keys) throws GeneralSecurityException {
        X500Name name = new X500Name("CN=localhost");
        long now = System.currentTimeMillis();
        try {
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                    new BigInteger(64, new SecureRandom()), new Date(now - 3_600_000L),
                    new Date(now + 30L * 86_400_000L), name, keys.getPublic());
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                    new GeneralName(GeneralName.dNSName, "localhost"),
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        } catch (OperatorCreationException | IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private void manifest(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"GET".equals(ex.getRequestMethod()) || !"/api/app/latest".equals(ex.getRequestURI().getPath())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            manifestFetches.incrementAndGet();
            byte[] body = ("{\"versionCode\":" + versionCode + ",\"versionName\":" + DeviceApiServer.quote(versionName)
                    + ",\"url\":\"" + apkUrl() + "\",\"apkSha256\":\"" + apkSha256() + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        }
    }

    private void download(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"GET".equals(ex.getRequestMethod()) || !"/app.apk".equals(ex.getRequestURI().getPath())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            downloads.incrementAndGet();
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, 0); // chunked: the file is read as it is now
            try (InputStream in = Files.newInputStream(apk); OutputStream out = ex.getResponseBody()) {
                in.transferTo(out);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: UpdateHost <port> <apk> <versionCode> <versionName> <truststore-out>");
            System.exit(2);
        }
        UpdateHost host = new UpdateHost(Integer.parseInt(args[0]), Path.of(args[1]),
                Integer.parseInt(args[2]), args[3]).start();
        host.writeTrustStore(new File(args[4]));
        System.out.println("listening on https://localhost:" + host.port() + " (127.0.0.1)");
        System.out.println("manifest: " + host.manifestUrl());
        System.out.println("apk sha256: " + host.apkSha256());
        System.out.println("trust store: " + args[4] + " (PKCS12, password changeit)");
    }
}
