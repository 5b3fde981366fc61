/*
 * Robolectric tests of MainActivity's three-step setup section on a device with no owner:
 * accounts, developer options, then pairing. Steps advance through the step card's action button,
 * the extra button and the secondary button, while the preferences and the development settings
 * flag decide which step is current. Pairing state comes from the static PairingStateHolder flow,
 * which the activity shows in its hint text.
 */
package ai.raltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ai.raltanor.setup.PairingService;
import ai.raltanor.ui.MainActivity;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import app.pairing.PairingFailed;
import app.pairing.PairingFailureReason;
import app.pairing.PairingIdle;
import app.pairing.PairingStateHolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The setup section, as Android starts MainActivity on a device that has no owner yet. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The flow is static and outlives the activity, so without this reset a failure set by one
        // test would leak into the next.
        PairingStateHolder.idleStateFlow.setValue(PairingIdle.INSTANCE);
    }

    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /**
     * Checks that only the setup section is visible, with the progress text for step number of 3
     * and the title and button text of that step.
     */
    private void assertStep(MainActivity a, int number, int title, int button) {
        assertEquals(View.VISIBLE, a.binding.setupSection.getVisibility());
        assertEquals(View.GONE, a.binding.enrollSection.getVisibility());
        assertEquals(View.GONE, a.binding.statusSection.getVisibility());
        assertEquals(a.getString(R.string.step_progress, number, 3), text(a.binding.stepProgressText));
        assertEquals(a.getString(title), text(a.binding.stepCard.titleText));
        assertEquals(a.getString(button), text(a.binding.stepCard.actionButton));
    }

    @Test
    public void stepsFollowTheSetup() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStep(a, 1, R.string.step_accounts_title, R.string.step_accounts_button);
        assertEquals(View.VISIBLE, a.binding.stepExtraButton.getVisibility());
        assertEquals(View.GONE, a.binding.secondaryStepButton.getVisibility());
        // Step 1's action opens the system sync settings.
        a.binding.stepCard.actionButton.performClick();
        assertEquals(Settings.ACTION_SYNC_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The extra button moves on from the accounts step without any change to accounts.
        a.binding.stepExtraButton.performClick();
        assertStep(a, 2, R.string.step_developer_title, R.string.step_developer_button);
        assertEquals(View.VISIBLE, a.binding.stepHintText.getVisibility());
        assertEquals(View.VISIBLE, a.binding.secondaryStepButton.getVisibility());

        // Development settings are still off, so this recheck stays on step 2.
        a.binding.secondaryStepButton.performClick();
        assertStep(a, 2, R.string.step_developer_title, R.string.step_developer_button);
        // With the global flag on, the same button moves on to pairing.
        Settings.Global.putInt(app.getContentResolver(), "development_settings_enabled", 1);
        a.binding.secondaryStepButton.performClick();
        assertStep(a, 3, R.string.step_pairing_title, R.string.step_pairing_button);
    }

    @Test
    public void stepButtonAsksForNotificationsThenRunsItsAction() {
        // With accounts marked as removed and developer options on, the activity starts directly
        // at step 3.
        app.getSharedPreferences("raltanor", 0).edit().putBoolean("setup_accounts_removed", true).commit();
        Settings.Global.putInt(app.getContentResolver(), "development_settings_enabled", 1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStep(a, 3, R.string.step_pairing_title, R.string.step_pairing_button);

        a.binding.stepCard.actionButton.performClick();
        // The first click only asks for the notification permission; no service has started yet.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertNull(shadowOf(app).getNextStartedService());

        // The step runs whatever the answer is; the permission only concerns its notification.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denied answer, the pairing service is started and the developer settings
        // screen is opened.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PairingService.class.getName(), service.getComponent().getClassName());
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void pairingFailureShowsItsReason() {
        // The failure comes while the user is in Settings; the reason is shown on coming back.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.pause().stop().get();
        PairingStateHolder.idleStateFlow.setValue(new PairingFailed(PairingFailureReason.WRONG_CODE, "x"));
        c.restart().start().resume();
        // Idling the main looper lets the activity receive the flow's current value before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.binding.stepHintText.getVisibility());
        assertEquals(a.getString(R.string.pairing_wrong_code), text(a.binding.stepHintText));

        // Back to idle while the activity is resumed, and the hint is hidden again.
        PairingStateHolder.idleStateFlow.setValue(PairingIdle.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.binding.stepHintText.getVisibility());
    }
}
