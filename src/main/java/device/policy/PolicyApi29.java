/*
 * Two static DevicePolicyManager calls for an owner admin, the second made only from API 30.
 */
package device.policy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Build;

import java.util.Collections;

/**
 * The device-owner policy of newer releases. Private DNS is set back to automatic so that DNS
 * goes through the filtering VPN (DISALLOW_CONFIG_PRIVATE_DNS keeps it there); from API 30 the user
 * can't force-stop the app or clear its data. PolicyApi30.resetPolicy undoes the latter.
 */
public final class PolicyApi29 {
    private PolicyApi29() {
    }

    /**
     * The admin must be the device owner, or DevicePolicyManager throws SecurityException; the
     * first call needs API 29.
     */
    public static void applyOwnerPolicy(DevicePolicyManager dpm, ComponentName admin) {
        dpm.setGlobalPrivateDnsModeOpportunistic(admin);
        if (Build.VERSION.SDK_INT >= 30) {
            // Only this app's own package is listed, replacing any list set before.
            dpm.setUserControlDisabledPackages(admin, Collections.singletonList(admin.getPackageName()));
        }
    }
}
