/*
 * Keeps the shared pairing state, starting at idle, with a read-only view for observers, and turns
 * error messages into failure reasons.
 */
package app.pairing;

import java.util.Locale;

import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public abstract class PairingStateHolder {

    public static final MutableStateFlow idleStateFlow = StateFlowKt.MutableStateFlow(PairingIdle.INSTANCE);
    public static final StateFlow stateFlow = FlowKt.asStateFlow(idleStateFlow);

    public static PairingFailureReason parseFailureReason(String message) {
        // Checks run on lowercased text in a fixed order: account, then user, then already plus
        // owner; e.g. "User account exists" gives ACCOUNTS and "Already has an owner" gives
        // ALREADY_OWNED.
        String lowerCase = message.toLowerCase(Locale.ROOT);
        if (StringsKt.contains(lowerCase, "account", false)) {
            return PairingFailureReason.ACCOUNTS;
        }
        if (!StringsKt.contains(lowerCase, "user", false)) {
            if (StringsKt.contains(lowerCase, "already", false) && StringsKt.contains(lowerCase, "owner", false)) {
                return PairingFailureReason.ALREADY_OWNED;
            }
            return PairingFailureReason.OTHER;
        }
        return PairingFailureReason.USERS;
    }
}
