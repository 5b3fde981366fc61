package app.pairing;

/** A state of the wireless-debugging provisioning: PairingIdle or PairingFailed. */
public interface PairingState {
}
