/*
 * Runs UpdateManager's self-update as device owner under Robolectric against an UpdateHost serving
 * a small file from a temporary folder as release 211, "0.2.11". setUp points the update URL at
 * the host through a system property and installs an SSL socket factory trusting the host's
 * certificate. tearDown restores both, as they are process-wide and would carry into later tests.
 * Tests call the suspend checkAndUpdate synchronously through runBlocking and read its outcome
 * from the raltanor SharedPreferences: the update_status JSON, update_started_at and
 * update_failed_at.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.raltanor.admin.RaltanorDeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import app.sync.SyncScheduler;
import app.worker.core.RestrictionsSource;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.DeviceApiServer;
import standin.server.UpdateHost;

/** Self-update as device owner against the stand-in update host (version 211 over 210). */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("raltanor", 0);
    private final DevicePolicyManager dpm = ctx.getSystemService(DevicePolicyManager.class);
    private final ComponentName admin = new ComponentName(ctx, RaltanorDeviceAdminReceiver.class);
    /**
     * Captured at construction, before setUp replaces the process-wide default, so tearDown can
     * put it back.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private UpdateHost host;
    private Path apk;

    @Before
    public void setUp() throws Exception {
        shadowOf(dpm).setDeviceOwner(admin);
        apk = tmp.newFile("app.apk").toPath();
        Files.write(apk, "PK\3\4 release 0.2.11".getBytes());
        host = new UpdateHost(0, apk, 211, "0.2.11").start();
        System.setProperty("raltanor.update.url", host.manifestUrl());
        // Only HTTPS connections created after this call use the new default factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(host.sslContextTrustingThis().getSocketFactory());
    }

    @After
    public void tearDown() {
        System.clearProperty("raltanor.update.url");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        host.stop();
    }

    private void checkAndUpdate() throws Exception {
        // From Java the suspend call takes the continuation c as its last argument; the lambda
        // can't throw checked exceptions, so URISyntaxException becomes an AssertionError that
        // fails the test.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> {
            try {
                return UpdateManager.INSTANCE.checkAndUpdate(ctx, false, c);
            } catch (URISyntaxException e) {
                throw new AssertionError(e);
            }
        });
    }

    private JSONObject status() throws Exception {
        // With no status stored this parses an empty object, so the getString calls on it throw
        // JSONException.
        return new JSONObject(prefs.getString("update_status", "{}"));
    }

    @Test
    public void newerReleaseFromARememberedHostIsVerifiedAndInstalled() throws Exception {
        checkAndUpdate(); // first sight of the host: only remembered
        assertEquals(0, host.downloads());
        checkAndUpdate();
        // The second check downloads once and leaves one PackageInstaller session.
        assertEquals(1, host.downloads());
        assertEquals(1, ctx.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertEquals("installing", status().getString("result"));
        assertEquals("0.2.11", status().getString("version"));
        assertTrue(UpdateManager.isUpdateInProgress(ctx));

        // The next check-in after the install is over puts the restrictions back, with no reboot.
        DeviceApiServer api = new DeviceApiServer(0, null, List.of()).start();
        System.setProperty("raltanor.api.url", api.baseUrl());
        // commit writes synchronously, so the check-in sees the token and a start time 11 minutes
        // back, past the ten-minute mark the last test shows.
        prefs.edit().putString("device_token", "tok-1")
                .putLong("update_started_at", System.currentTimeMillis() - 11 * 60_000L).commit();
        // The finally block clears the API URL and stops the server even when the check-in throws.
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, c) -> SyncScheduler.INSTANCE.runCheckIn(ctx, false, c));
        } finally {
            System.clearProperty("raltanor.api.url");
            api.stop();
        }
        for (String restriction : RestrictionsSource.userRestrictions()) {
            // The restriction name is the assertion message, so a failure names the one left off.
            assertTrue(restriction, ctx.getSystemService(UserManager.class).hasUserRestriction(restriction));
        }
        // Default -1 tells a removed key from a stored 0; the marker must be stored as 0.
        assertEquals(0, prefs.getLong("update_started_at", -1));
    }

    @Test
    public void tamperedFileIsRejectedAndNotRetriedWithinSixHours() throws Exception {
        // Rewritten after UpdateHost started, so the download gives the SHA-256 mismatch asserted
        // below.
        Files.write(apk, "PK\3\4 something else".getBytes());
        checkAndUpdate();
        checkAndUpdate();
        // The first check only remembers the host and the second downloads, hence one download.
        assertEquals(1, host.downloads());
        assertEquals("failed", status().getString("result"));
        assertTrue(status().getString("message").contains("SHA-256 mismatch"));
        assertTrue(ctx.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());

        checkAndUpdate();
        // A third check inside the six-hour window fetches nothing.
        assertEquals(1, host.downloads());
        // Six hours and one second back puts the failure just past the window, so the next check
        // downloads again.
        prefs.edit().putLong("update_failed_at", System.currentTimeMillis() - 6 * 3600_000L - 1000).commit();
        checkAndUpdate();
        assertEquals(2, host.downloads());
    }

    @Test
    public void runPendingUpdateClearsTheMarkerOnlyAfterTenMinutes() {
        long fiveMinutesAgo = System.currentTimeMillis() - 5 * 60_000L;
        prefs.edit().putLong("update_started_at", fiveMinutesAgo).commit();
        UpdateManager.runPendingUpdate(ctx);
        // Five minutes is under the ten-minute mark, so the marker is left as it was.
        assertEquals(fiveMinutesAgo, prefs.getLong("update_started_at", 0));

        prefs.edit().putLong("update_started_at", System.currentTimeMillis() - 11 * 60_000L).commit();
        UpdateManager.runPendingUpdate(ctx);
        // At 11 minutes the marker is stored as 0 and the factory-reset restriction is set again.
        assertEquals(0, prefs.getLong("update_started_at", -1));
        assertTrue(ctx.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
    }
}
