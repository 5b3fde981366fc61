/*
 * Runs a check-in with debug updates from the main screen and keeps the check-in button disabled
 * until it returns, then refreshes the screen. CheckInCoroutine wraps it as a launchable block.
 */
package app.ui

import ai.raltanor.ui.MainActivity
import app.sync.SyncScheduler
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

suspend fun checkInCoroutine(activity: MainActivity) {
    val binding = activity.binding
    binding.tertiaryButton.isEnabled = false
    SyncScheduler.runCheckIn(activity, true)
    binding.tertiaryButton.isEnabled = true
    activity.refreshState()
}

/** The block that the check-in-now button launches in the activity's lifecycle scope. */
class CheckInCoroutine(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = checkInCoroutine(activity)
}
