package app.pairing;

import java.util.Locale;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import text.StringSearch;

public abstract class PairingStateHolder {

    /**
     * The state starts as Idle; stateFlow is a read-only view of the same state.
     */
    public static final MutableStateFlow idleStateFlow = StateFlowKt.MutableStateFlow(PairingIdle.INSTANCE);
    public static final StateFlow stateFlow = FlowKt.asStateFlow(idleStateFlow);

    /**
     * Maps a failure message to a reason by keyword, in fixed priority.
     */
    public static PairingFailureReason parseFailureReason(String message) {
        // Lowercases with the root locale so keyword matching does not depend on the device
        // language.
        String lowerCase = message.toLowerCase(Locale.ROOT);
        // "account" wins over "user": "user has accounts" gives ACCOUNTS.
        if (StringSearch.contains(lowerCase, "account", false)) {
            return PairingFailureReason.ACCOUNTS;
        }
        if (!StringSearch.contains(lowerCase, "user", false)) {
            // ALREADY_OWNED needs both "already" and "owner", with no "user" in the message.
            if (StringSearch.contains(lowerCase, "already", false) && StringSearch.contains(lowerCase, "owner", false)) {
                return PairingFailureReason.ALREADY_OWNED;
            }
            return PairingFailureReason.OTHER;
        }
        return PairingFailureReason.USERS;
    }
}
