package ai.raltanor;

import android.app.admin.DevicePolicyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Robolectric's DevicePolicyManager, plus giving up ownership (not shadowed there). */
@Implements(DevicePolicyManager.class)
public class OwnerShadow extends ShadowDevicePolicyManager {
    @Implementation
    protected void clearDeviceOwnerApp(String packageName) {
        if (isDeviceOwnerApp(packageName)) setDeviceOwner(null);
    }
}
