/*
 * Collects pairing states only while the activity is at least STARTED. repeatOnLifecycle starts
 * mainThreadCoroutine each time STARTED is reached and cancels it when the activity stops,
 * restarting it on the next start.
 */
package app.ui

import ai.raltanor.ui.MainActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun lifecycleObserverCoroutine(activity: MainActivity) {
    // A destroyed lifecycle never reaches STARTED again, so nothing is collected.
    if (activity.lifecycle.currentState === Lifecycle.State.DESTROYED) return
    coroutineScope {
        activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            mainThreadCoroutine(activity)
        }
    }
}

/** The block that MainActivity launches in its lifecycle scope. */
class LifecycleObserverCoroutine(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = lifecycleObserverCoroutine(activity)
}
