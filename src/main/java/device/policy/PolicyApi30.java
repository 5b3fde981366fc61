/*
 * One static call that clears the user-control-disabled package list.
 */
package device.policy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.util.Collections;

/** Undoes the API 30 part of PolicyApi29.applyOwnerPolicy: the user controls every app again. */
public final class PolicyApi30 {
    private PolicyApi30() {
    }

    public static void resetPolicy(DevicePolicyManager dpm, ComponentName admin) {
        // The empty list clears every package, not only this app's; it needs API 30 and the same
        // owner admin.
        dpm.setUserControlDisabledPackages(admin, Collections.emptyList());
    }
}
