/*
 * Provides an ADB client identity and runs shell commands with it. The constructor loads an RSA
 * private key and an X.509 certificate from an adb folder in the no-backup directory, or creates
 * and saves a new pair when either file is missing. It then builds a connection manager that reads
 * the pair back through the credentials field. execShell opens a shell stream through that manager
 * and returns the whole output as text, and close shuts the manager down.
 */
package app.pairing;

import app.worker.core.RestrictionsSource;

import ai.raltanor.setup.PairingService;

import io.github.muntashirakon.adb.AdbInputStream;
import io.github.muntashirakon.adb.AdbStream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import kotlin.io.ByteStreamsKt;
import kotlin.text.Charsets;

import util.TaggedPair;
import streams.BufferExposingStream;
import errors.ErrorLogger;
import filter.policy.PolicyUtils;

public final class AdbSession implements Closeable {
    public final TaggedPair credentials;
    public final RaltanorAdbConnectionManager connectionManager;

    public AdbSession(PairingService service) {
        try {
            TaggedPair credentials2;
            File dir = service.getNoBackupFilesDir();
            File adbDir = new File(dir, "adb");
            adbDir.mkdirs();
            File keyPath = new File(adbDir, "key.pk8");
            File certFilePath = new File(adbDir, "cert.der");
            // Both files must be present to reuse the identity; if only one exists, the else
            // branch makes a fresh key and certificate and writes both files again.
            if (keyPath.exists() && certFilePath.exists()) {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                FileInputStream keyStream = new FileInputStream(keyPath);
                byte[] pk8;
                try {
                    long length = keyPath.length();
                    // A byte array is indexed by int, so a key file longer than Integer.MAX_VALUE
                    // bytes is refused up front.
                    if (length > 2147483647L) {
                        throw new OutOfMemoryError("File " + keyPath + " is too big (" + length + " bytes) to fit in memory.");
                    }
                    int size = (int) length;
                    pk8 = new byte[size];
                    int remaining = size;
                    int offset = 0;
                    // read may return fewer bytes than asked for, so the loop repeats until size
                    // bytes are in or read returns -1.
                    while (remaining > 0) {
                        int read = keyStream.read(pk8, offset, remaining);
                        if (read < 0) {
                            break;
                        }
                        remaining -= read;
                        offset += read;
                    }
                    if (remaining > 0) {
                        // The file shrank while reading: keep only what was read
                        pk8 = Arrays.copyOf(pk8, offset);
                    } else {
                        // The file grew while reading: append the rest
                        int extra = keyStream.read();
                        // One probe byte shows whether anything follows the expected length; -1
                        // means the file ended at exactly size bytes and pk8 is kept as is.
                        if (extra != -1) {
                            BufferExposingStream overflow = new BufferExposingStream(8193);
                            overflow.write(extra);
                            ByteStreamsKt.copyTo(keyStream, overflow, 8192);
                            int total = overflow.size() + size;
                            // The int sum wraps negative once it passes Integer.MAX_VALUE, which
                            // is how an oversized file is caught here.
                            if (total < 0) {
                                throw new OutOfMemoryError("File " + keyPath + " is too big to fit in memory.");
                            }
                            byte[] tail = overflow.buffer();
                            // Example: size 1200 and 300 extra bytes give total 1500; pk8 is
                            // widened to 1500 and the tail goes in at index 1200.
                            pk8 = Arrays.copyOf(pk8, total);
                            System.arraycopy(tail, 0, pk8, size, overflow.size());
                        }
                    }
                } catch (Throwable e) {
                    // On failure the open stream and the exception go to PolicyUtils.closeFinally
                    // before the rethrow; the plain close below runs only on success.
                    PolicyUtils.closeFinally(keyStream, e);
                    throw e;
                }
                keyStream.close();
                // The bytes are parsed as PKCS#8, the same form the generate branch stores from
                // getEncoded.
                PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(pk8));
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                FileInputStream stream = new FileInputStream(certFilePath);
                Certificate certificate;
                try {
                    certificate = factory.generateCertificate(stream);
                } catch (Throwable e) {
                    PolicyUtils.closeFinally(stream, e);
                    throw e;
                }
                stream.close();
                // Private key first, certificate second, which is the order
                // RaltanorAdbConnectionManager reads.
                credentials2 = new TaggedPair(privateKey, 3, certificate);
            } else {
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                keyGen.initialize(2048);
                KeyPair keyPair = keyGen.generateKeyPair();
                // The certificate is self-signed: issuer and subject are both "CN=Raltanor".
                X500Name issuer = new X500Name("CN=Raltanor");
                // The current time in milliseconds sets the validity window and is also the serial
                // number, so each new certificate gets a time-based serial.
                long time = System.currentTimeMillis();
                Date notBefore = new Date(time - 86400000);
                Date notAfter = new Date(946080000000L + time);
                BigInteger serialNumber = BigInteger.valueOf(time);
                PublicKey publicKey = keyPair.getPublic();
                // The certificate is signed with the new private key using SHA256withRSA.
                X509CertificateHolder holder = new JcaX509v3CertificateBuilder(issuer, serialNumber, notBefore, notAfter, issuer, publicKey).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
                Certificate certificate2 = new JcaX509CertificateConverter().getCertificate(holder);
                byte[] encoded = keyPair.getPrivate().getEncoded();
                // Both files are written before the pair is used, so the next construction takes
                // the load branch.
                RestrictionsSource.writeBytes(keyPath, encoded);
                byte[] encoded2 = certificate2.getEncoded();
                RestrictionsSource.writeBytes(certFilePath, encoded2);
                PrivateKey privateKey2 = keyPair.getPrivate();
                credentials2 = new TaggedPair(privateKey2, 3, certificate2);
            }
            this.credentials = credentials2;
            // Built last, after credentials is set, because the manager's key and certificate
            // getters read it from the session passed in.
            this.connectionManager = new RaltanorAdbConnectionManager(this);
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the constructor as the original throwable,
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final String execShell(String command) throws IOException, InterruptedException {
        // The command follows the shell: prefix, so execShell("id") opens "shell:id".
        AdbStream someStream = this.connectionManager.openStream("shell:".concat(command));
        byte[] buf;
        try {
            AdbInputStream output = someStream.openInputStream();
            try {
                // The buffer starts at 8192 bytes or at what available() reports, whichever is
                // larger; copyTo then reads until the stream ends.
                ByteArrayOutputStream bam = new ByteArrayOutputStream(Math.max(8192, output.available()));
                ByteStreamsKt.copyTo(output, bam, 8192);
                buf = bam.toByteArray();
            } catch (Throwable e) {
                PolicyUtils.closeFinally(output, e);
                throw e;
            }
            output.close();
        } catch (Throwable e) {
            PolicyUtils.closeFinally(someStream, e);
            throw e;
        }
        someStream.close();
        // The output is decoded as UTF-8.
        return new String(buf, Charsets.UTF_8);
    }

    @Override
    public final void close() {
        // close does not throw: any failure from the manager goes to ErrorLogger.capture.
        try {
            this.connectionManager.close();
        } catch (Throwable e) {
            ErrorLogger.capture(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast throws the throwable as is; the RuntimeException return type only
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
