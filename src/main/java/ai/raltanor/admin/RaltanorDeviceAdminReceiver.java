/*
 * Device admin receiver with no overrides; it only exposes one static AdminCompanion instance.
 */
package ai.raltanor.admin;

import android.app.admin.DeviceAdminReceiver;

import device.policy.AdminCompanion;

public final class RaltanorDeviceAdminReceiver extends DeviceAdminReceiver {
    public static final AdminCompanion Companion = new AdminCompanion();
}
