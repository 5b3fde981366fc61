/*
 * Collects the pairing state flow for the main screen. Any value that is not a PairingFailed just
 * refreshes the screen. A failure is mapped to a string, with unlisted reasons falling to
 * pairing_other, and written into the step hint. Because withResumed suspends emit until the
 * activity is resumed, later states wait until the hint has been shown.
 */
package app.ui

import ai.raltanor.ui.MainActivity
import ai.raltanor.R
import android.view.View
import androidx.lifecycle.withResumed
import app.pairing.PairingFailed
import app.pairing.PairingFailureReason
import app.pairing.PairingStateHolder
import kotlinx.coroutines.flow.FlowCollector

suspend fun mainThreadCoroutine(activity: MainActivity) {
    PairingStateHolder.stateFlow.collect(StatusCollector(activity))
}

/** Shows each pairing state on the main screen: a failure's reason, or the refreshed steps. */
class StatusCollector(private val activity: MainActivity) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value !is PairingFailed) {
            activity.refreshState()
            return
        }
        val reason = when (value.reason) {
            PairingFailureReason.NO_PAIRING_DIALOG -> R.string.pairing_no_dialog
            PairingFailureReason.WRONG_CODE -> R.string.pairing_wrong_code
            PairingFailureReason.CONNECT_FAILED -> R.string.pairing_connect_failed
            PairingFailureReason.ACCOUNTS -> R.string.pairing_accounts
            PairingFailureReason.USERS -> R.string.pairing_users
            PairingFailureReason.ALREADY_OWNED -> R.string.pairing_already_owned
            else -> R.string.pairing_other
        }
        // Shown once resumed, after onResume's refreshState, which would hide it again.
        activity.lifecycle.withResumed {
            activity.binding.stepHintText.text = activity.getString(reason)
            activity.binding.stepHintText.visibility = View.VISIBLE
        }
    }
}
