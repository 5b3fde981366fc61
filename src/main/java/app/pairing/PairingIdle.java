/*
 * Stateless idle pairing state, used through the shared INSTANCE.
 */
package app.pairing;

public final class PairingIdle implements PairingState {
    public static final PairingIdle INSTANCE = new PairingIdle();

    @Override // java.lang.Object
    public final String toString() {
        return "Idle";
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return 1626810648;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        // Any PairingIdle counts as equal, which is why hashCode returns one constant for all of
        // them.
        return this == other || (other instanceof PairingIdle);
    }
}
