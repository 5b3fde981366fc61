/*
 * Static wrappers around the three-argument startForeground, which exists from API 29; both pass
 * the connected-device type, so the service must declare it.
 */
package notification;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** startForeground with the connectedDevice type that the manifest declares for the setup services. */
public final class ForegroundServiceCompat {
    private ForegroundServiceCompat() {
    }

    /**
     * The same call as the API 29 variant; from API 34 the type must be one the service declares.
     */
    public static void startForegroundApi34(Service service, int id, Notification notification) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }

    public static void startForegroundApi29(Service service, int id, Notification notification) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }
}
