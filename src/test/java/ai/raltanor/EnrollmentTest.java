/*
 * Robolectric end-to-end tests of enrollment and check-in: MainActivity talks to a local
 * DeviceApiServer whose address reaches the app through system properties, and WorkManager is set
 * up for tests with a synchronous executor. setUp installs four launcher packages and writes a
 * policy file that allows com.allowed and hides com.hidden. Tests press the activity's buttons or
 * call SyncScheduler, wait on the main looper while background requests finish, and then check
 * shared preferences, DevicePolicyManager, UserManager, the server's records and the unique
 * check-in work.
 */
package ai.raltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ai.raltanor.admin.RaltanorDeviceAdminReceiver;
import ai.raltanor.ui.MainActivity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.sync.SyncScheduler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import standin.server.DeviceApiServer;

/** Enrollment, status and check-in against the stand-in device API, with the app as device owner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OwnerShadow.class)
public class EnrollmentTest {
    /**
     * Holds the policy file handed to the server; JUnit removes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    private final ComponentName admin = new ComponentName(app, RaltanorDeviceAdminReceiver.class);
    /**
     * The preferences in which the app keeps its token, device id, policy and check-in time; the
     * tests seed and read them directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("raltanor", 0);
    private DeviceApiServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(dpm).setDeviceOwner(admin);
        // com.android.vending is installed but not in allowedApps, so the enrollment test can show
        // it is left unsuspended.
        for (String pkg : List.of("com.allowed", "com.blocked", "com.hidden", "com.android.vending")) install(pkg);
        Path policy = tmp.newFile("policy.json").toPath();
        Files.writeString(policy, "{\"allowedApps\":[\"com.allowed\"],\"hiddenApps\":[\"com.hidden\"]}");
        // AB12CD34 is the only code given to the server; the tests use it for a successful
        // enrollment and a different well-formed code for a refused one.
        server = new DeviceApiServer(0, policy, List.of("AB12CD34")).start();
        System.setProperty("raltanor.api.url", server.baseUrl());
        System.setProperty("raltanor.update.url", server.baseUrl() + "/no-update");
        // SynchronousExecutor runs enqueued work on the calling thread, so the check-in work's
        // state can be read right after the app acts on it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests do not reach a stopped server through stale properties.
        System.clearProperty("raltanor.api.url");
        System.clearProperty("raltanor.update.url");
        server.stop();
    }

    private void install(String pkg) throws Exception {
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        spm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main).nonLocalizedLabel = pkg;
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, launcher);
    }

    /** Runs the main looper until the condition holds while the IO dispatcher does its part. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked right after each idle, so results that background work has
        // posted to the main thread are seen; 15 seconds without success fails the test.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    private List<WorkInfo> periodicWork() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("raltanor-checkin").get();
    }

    @Test
    public void enrollsChecksInAndIsReleased() throws Exception {
        // An earlier policy hid com.blocked; this one leaves it out of allowedApps.
        prefs.edit().putStringSet("hidden_apps", Set.of("com.blocked")).commit();
        // Hidden both in preferences and on the device, so the test can see the new policy unhide
        // it.
        dpm.setApplicationHidden(admin, "com.blocked", true);
        // The code is in lower case with spaces around it; enrollment still succeeds, so the
        // activity must accept the code in that form.
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("ai.raltanor.extra.ENROLLMENT_CODE", " ab12cd34 ");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The test treats a visible status section as the end of enrollment and its first
        // check-in.
        waitFor(() -> a.binding.statusSection.getVisibility() == View.VISIBLE);

        DeviceApiServer.Device device = server.devices().get(0);
        assertEquals(device.token(), prefs.getString("device_token", null));
        assertEquals(device.deviceId(), prefs.getString("device_id", null));
        assertEquals(View.GONE, a.binding.enrollSection.getVisibility());
        assertTrue(prefs.getLong("last_checkin_at", 0) > 0);
        // Compared with the never-checked-in text, so any real check-in time passes.
        assertNotEquals(a.getString(R.string.last_checkin, a.getString(R.string.checkin_never)),
                a.binding.checkinText.getText().toString());
        assertTrue(app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        assertEquals(WorkInfo.State.ENQUEUED, periodicWork().get(0).getState());

        // The first check-in reported the apps and brought the policy, which is stored and applied.
        assertTrue(server.lastCheckIn(device.deviceId()).contains("com.blocked"));
        // The stored policy is the server's file, recognisable by com.hidden.
        assertTrue(prefs.getString("policy_json", "").contains("com.hidden"));
        assertTrue(dpm.isApplicationHidden(admin, "com.hidden"));
        // Neither allowed nor hidden by the new policy: it is unhidden but suspended.
        assertFalse(dpm.isApplicationHidden(admin, "com.blocked"));
        assertTrue(dpm.isPackageSuspended(admin, "com.blocked"));
        assertFalse(dpm.isPackageSuspended(admin, "com.allowed"));
        // com.android.vending stays unsuspended although the policy does not allow it.
        assertFalse(dpm.isPackageSuspended(admin, "com.android.vending"));

        // Released on the server: the next check-in (button) undoes everything.
        server.release(device.deviceId());
        // The tertiary button starts a manual check-in, which learns of the release.
        a.binding.tertiaryButton.performClick();
        // Waits until the button is enabled again and every preference has been cleared.
        waitFor(() -> a.binding.tertiaryButton.isEnabled() && prefs.getAll().isEmpty());
        assertFalse(dpm.isDeviceOwnerApp(app.getPackageName()));
        shadowOf(dpm).setDeviceOwner(admin); // the shadow answers its queries only to an owner
        assertFalse(dpm.isApplicationHidden(admin, "com.hidden"));
        assertFalse(dpm.isPackageSuspended(admin, "com.blocked"));
        assertFalse(app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        // The release must have told the server to forget the device.
        assertTrue(server.device(device.deviceId()).forgotten());
        // The unique check-in work is cancelled, and its state can still be read.
        assertEquals(WorkInfo.State.CANCELLED, periodicWork().get(0).getState());
        // The activity goes back to the setup section once the app no longer owns the device.
        assertEquals(View.VISIBLE, a.binding.setupSection.getVisibility());
    }

    @Test
    public void policyAppliesAppsEvenWhenTheBackgroundRefusesTheVpnStart() throws Exception {
        // Only com.allowed is allowed, so com.blocked should end up suspended.
        prefs.edit().putString("policy_json", "{\"allowedApps\":[\"com.allowed\"]}").commit();
        // The wrapper throws from startService as Android does for a service start from the
        // background; applyPolicy must still suspend the apps.
        SyncScheduler.INSTANCE.applyPolicy(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        });
        assertTrue(dpm.isPackageSuspended(admin, "com.blocked"));
    }

    @Test
    public void badCodesAndNetworkFailuresShowTheirErrors() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without an enrollment code extra, the activity opens on the enroll section.
        assertEquals(View.VISIBLE, a.binding.enrollSection.getVisibility());

        // Malformed code: it is rejected locally, the button stays enabled and no device reaches
        // the server.
        a.binding.codeInput.setText("AB12-CD3");
        a.binding.submitButton.performClick();
        assertEquals(a.getString(R.string.error_code_format), String.valueOf(a.binding.codeLayout.getError()));
        assertTrue(a.binding.submitButton.isEnabled());
        assertTrue(server.devices().isEmpty());

        // Well-formed but unknown code: the button is disabled while the request runs, then the
        // server's refusal shows as an invalid-device error.
        a.binding.codeInput.setText("ZZ99ZZ99");
        a.binding.submitButton.performClick();
        assertFalse(a.binding.submitButton.isEnabled());
        waitFor(() -> a.binding.submitButton.isEnabled());
        assertEquals(a.getString(R.string.error_device_invalid), String.valueOf(a.binding.codeLayout.getError()));

        // With the server stopped, the request fails, and the activity shows the network error,
        // hides its progress indicator and stores no token.
        server.stop();
        a.binding.codeInput.setText("AB12CD34");
        a.binding.submitButton.performClick();
        waitFor(() -> a.binding.submitButton.isEnabled());
        assertEquals(a.getString(R.string.error_network), String.valueOf(a.binding.codeLayout.getError()));
        assertEquals(View.GONE, a.binding.progressIndicator.getVisibility());
        assertNull(prefs.getString("device_token", null));
        assertEquals(View.VISIBLE, a.binding.enrollSection.getVisibility());
    }
}
