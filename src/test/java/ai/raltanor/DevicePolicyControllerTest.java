/*
 * Robolectric tests for DevicePolicyController, run with the app as device owner through
 * OwnerShadow. setUp installs test packages through the package manager shadow, makes com.webview
 * the current WebView package and com.keyboard an enabled input method, and only then builds the
 * controller so that it sees all of them. Each test drives applyRestrictions, getLauncherApps,
 * setAppsSuspended or resetPolicy and checks the outcome through DevicePolicyManager, UserManager
 * and the controller's own getters.
 */
package ai.raltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.raltanor.admin.RaltanorDeviceAdminReceiver;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.UserManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import app.worker.core.RestrictionsSource;
import device.policy.DevicePolicyController;
import java.util.List;
import java.util.Set;
import kotlin.Pair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

/** Device-owner policy with a few installed launcher, browser, WebView, keyboard and home packages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OwnerShadow.class)
public class DevicePolicyControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    private final ComponentName admin = new ComponentName(app, RaltanorDeviceAdminReceiver.class);
    private final UserManager users = app.getSystemService(UserManager.class);
    private DevicePolicyController controller;

    @Before
    public void setUp() throws Exception {
        shadowOf(dpm).setDeviceOwner(admin);
        IntentFilter launcher = filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        IntentFilter web = filter(Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        // zeta's label is lower case, which lets the launcher order test show that sorting ignores
        // case.
        install("com.zeta", "zeta", "Main", launcher);
        // Two launcher activities in one package, so the test can show that the launcher list
        // keeps each package once.
        install("com.multi", "Multi", "Main", launcher);
        install("com.multi", "Multi", "Second", launcher);
        // The browser is also a launcher app, so it counts both as a browser and as a launcher
        // entry.
        install("com.browser", "Browser", "Main", launcher, web);
        // com.webview handles browsable http views but has no launcher filter; it is made the
        // current WebView package below.
        install("com.webview", "WebView", "Main", web);
        install("com.home", "Home", "Main", filter(Intent.ACTION_MAIN, Intent.CATEGORY_HOME));
        // Packages without an activity: the keyboard is known only through the enabled input
        // method list, and com.hiddenapp only through the hidden_apps preference.
        install("com.keyboard", "Keyboard", null);
        install("com.hiddenapp", "alpha", null);
        ShadowWebView.setCurrentWebViewPackage(app.getPackageManager().getPackageInfo("com.webview", 0));
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                List.of(new InputMethodInfo("com.keyboard", "com.keyboard.Ime", "Keyboard", null)));
        controller = new DevicePolicyController(app);
    }

    private static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        return filter;
    }

    /**
     * Installs a package labelled with label; with a null activity it stops there, otherwise it
     * adds one activity named pkg plus "." plus activity, gives it the same label and attaches
     * every filter to it.
     */
    private void install(String pkg, String label, String activity, IntentFilter... filters) throws Exception {
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(info);
        if (activity == null) return;
        ComponentName component = new ComponentName(pkg, pkg + "." + activity);
        spm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        for (IntentFilter filter : filters) spm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void applyRestrictionsHidesBrowsersButNotWebViewOrItself() {
        controller.applyRestrictions();
        // The restriction name is the assertion message, so a failure names the restriction that
        // was not set.
        for (String restriction : RestrictionsSource.userRestrictions()) {
            assertTrue(restriction, users.hasUserRestriction(restriction));
        }
        assertTrue(dpm.isUninstallBlocked(admin, app.getPackageName()));
        // com.webview resolves browsable http views too, yet the expected set holds only
        // com.browser.
        assertEquals(Set.of("com.browser"), controller.getBrowserPackages());
        assertTrue(dpm.isApplicationHidden(admin, "com.browser"));
        assertFalse(dpm.isApplicationHidden(admin, "com.webview"));
        assertFalse(dpm.isApplicationHidden(admin, app.getPackageName()));
        // The home app, the enabled keyboard and the app itself must all count as system packages.
        assertTrue(controller.getSystemPackages().containsAll(
                Set.of("com.home", "com.keyboard", app.getPackageName())));
    }

    @Test
    public void launcherAppsListEachAppOnceInLabelOrder() {
        // com.uninstalled is in the preference but not installed; com.zeta is both hidden and a
        // launcher app.
        app.getSharedPreferences("raltanor", 0).edit()
                .putStringSet("hidden_apps", Set.of("com.hiddenapp", "com.zeta", "com.uninstalled")).commit();
        // alpha, Browser, Multi, zeta is case-insensitive order (a plain String comparison would
        // put both capitalised labels first); com.hiddenapp appears though it has no activity, and
        // com.multi appears once for two activities.
        assertEquals(List.of(new Pair<>("com.hiddenapp", "alpha"), new Pair<>("com.browser", "Browser"),
                        new Pair<>("com.multi", "Multi"), new Pair<>("com.zeta", "zeta")),
                controller.getLauncherApps());
    }

    @Test
    public void suspendingReturnsTheFailuresAndResetUndoesEverything() throws Exception {
        // Only the package that is not installed comes back as a failure; the app's own package is
        // not reported.
        assertEquals(List.of("com.missing"),
                controller.setAppsSuspended(Set.of("com.zeta", "com.missing", app.getPackageName()), true));
        assertTrue(dpm.isPackageSuspended(admin, "com.zeta"));
        assertTrue(controller.setAppsSuspended(Set.of(app.getPackageName()), true).isEmpty());
        controller.applyRestrictions();
        // DISALLOW_INSTALL_APPS is expected only after applyAdditionalRestrictions, the second
        // restriction step.
        controller.applyAdditionalRestrictions();
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_INSTALL_APPS));

        controller.resetPolicy();
        assertFalse(controller.isDeviceOwner());
        shadowOf(dpm).setDeviceOwner(admin); // the shadow answers its queries only to an owner
        assertFalse(dpm.isPackageSuspended(admin, "com.zeta"));
        assertFalse(dpm.isApplicationHidden(admin, "com.browser"));
        assertFalse(dpm.isUninstallBlocked(admin, app.getPackageName()));
        for (String restriction : RestrictionsSource.userRestrictions()) {
            assertFalse(restriction, users.hasUserRestriction(restriction));
        }
    }
}
