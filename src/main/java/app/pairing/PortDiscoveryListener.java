/*
 * Passes ports found by ADB mDNS discovery on to a pairing callback.
 */
package app.pairing;

import callbacks.PairingPortListener;

import io.github.muntashirakon.adb.android.AdbMdns;

import java.net.InetAddress;

public final class PortDiscoveryListener implements AdbMdns.OnAdbDaemonDiscoveredListener {
    public final PairingPortListener callback;

    public PortDiscoveryListener(PairingPortListener pairingPortListener) {
        this.callback = pairingPortListener;
    }

    @Override
    public final void onPortChanged(InetAddress inetAddress, int port) {
        // Ports of 0 or below are dropped, so the callback only receives a positive port; the
        // address is not used.
        if (port > 0) {
            this.callback.complete(Integer.valueOf(port));
        }
    }
}
