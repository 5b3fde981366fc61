// Stand-in for libadb-android's AdbMdns (not served here): instead of browsing mDNS, start() reports
// the stand-in device's port for the service type, from the system properties raltanor.adb.pairingPort
// (adb-tls-pairing) and raltanor.adb.connectPort (adb-tls-connect), if set; see AbsAdbConnectionManager.
package io.github.muntashirakon.adb.android;

import android.content.Context;

import java.net.InetAddress;

public class AdbMdns {
    public static final String SERVICE_TYPE_TLS_PAIRING = "adb-tls-pairing";
    public static final String SERVICE_TYPE_TLS_CONNECT = "adb-tls-connect";

    public interface OnAdbDaemonDiscoveredListener {
        void onPortChanged(InetAddress hostAddress, int port);
    }

    private final String serviceType;
    private final OnAdbDaemonDiscoveredListener listener;

    public AdbMdns(Context context, String serviceType, OnAdbDaemonDiscoveredListener listener) {
        this.serviceType = serviceType;
        this.listener = listener;
    }

    public void start() {
        Integer port = Integer.getInteger(SERVICE_TYPE_TLS_PAIRING.equals(serviceType)
                ? "raltanor.adb.pairingPort" : "raltanor.adb.connectPort");
        if (port != null) {
            // Calls the listener once, at once, on the thread calling start(), whereas the real
            // AdbMdns reports from NSD callbacks on another thread as services appear.
            listener.onPortChanged(InetAddress.getLoopbackAddress(), port);
        }
    }

    public void stop() {
    }
}
