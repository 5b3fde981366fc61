package device.policy;

/** The device-admin receiver's companion; it holds nothing. */
public final class AdminCompanion {
}
