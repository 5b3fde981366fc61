/*
 * Failure state for pairing, carrying a reason and a detail string that may be null, compared by
 * value.
 */
package app.pairing;

import java.util.Objects;

public final class PairingFailed implements PairingState {
    public final PairingFailureReason reason;
    public final String detail;

    public PairingFailed(PairingFailureReason pairingFailureReason, String str) {
        this.reason = pairingFailureReason;
        this.detail = str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PairingFailed)) {
            return false;
        }
        PairingFailed pairingFailed = (PairingFailed) other;
        // Reasons are enum constants, so == is enough; detail uses Objects.equals, which treats
        // two nulls as equal.
        return this.reason == pairingFailed.reason && Objects.equals(this.detail, pairingFailed.detail);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Agrees with equals: a null detail hashes to 0, but reason is dereferenced, so it must
        // not be null here.
        return Objects.hashCode(this.detail) + (this.reason.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Failed(reason=" + this.reason + ", detail=" + this.detail + ")";
    }
}
