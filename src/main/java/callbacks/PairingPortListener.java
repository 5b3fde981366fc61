/*
 * Holder that writes a discovered port into one of two PairingService fields, chosen by the
 * connect flag fixed at construction.
 */
package callbacks;

import ai.raltanor.setup.PairingService;

/**
 * Takes the ports PortDiscoveryListener finds to the pairing service: the pairing port becomes its
 * status (which PairingPollCoroutine waits for), the wireless-debugging port its connectPort.
 */
public final class PairingPortListener {
    public final PairingService service;
    public final boolean connect;

    public PairingPortListener(PairingService service, boolean connect) {
        this.service = service;
        this.connect = connect;
    }

    public void complete(Integer port) {
        // The port is stored as given, null included, and each call overwrites the earlier value.
        if (connect) {
            service.connectPort = port;
        } else {
            service.status = port;
        }
    }
}
