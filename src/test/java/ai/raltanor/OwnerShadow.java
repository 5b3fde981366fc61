/*
 * Extends Robolectric's device-policy shadow with two behaviours: giving up device ownership, and
 * refusing to suspend hidden packages.
 */
package ai.raltanor;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's DevicePolicyManager, plus giving up ownership (not shadowed there), and the host's
 * refusal to suspend a package that is hidden.
 */
@Implements(DevicePolicyManager.class)
public class OwnerShadow extends ShadowDevicePolicyManager {
    @Implementation
    protected void clearDeviceOwnerApp(String packageName) {
        // Ownership is cleared only when the given package is the current owner; any other package
        // name changes nothing.
        if (isDeviceOwnerApp(packageName)) setDeviceOwner(null);
    }

    @Implementation
    protected String[] setPackagesSuspended(ComponentName admin, String[] packageNames, boolean suspended) {
        List<String> refused = new ArrayList<>(), rest = new ArrayList<>();
        // A package is refused only when suspending and it is hidden; unsuspending passes every
        // package through. Example: suspending {a, b} with b hidden sends only {a} to the
        // superclass.
        for (String pkg : packageNames) (suspended && isApplicationHidden(admin, pkg) ? refused : rest).add(pkg);
        // Packages the superclass could not suspend are appended after the hidden ones, so the
        // returned array lists every package that stayed unsuspended.
        refused.addAll(List.of(super.setPackagesSuspended(admin, rest.toArray(new String[0]), suspended)));
        return refused.toArray(new String[0]);
    }
}
