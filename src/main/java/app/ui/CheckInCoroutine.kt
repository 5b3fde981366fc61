package app.ui

import ai.raltanor.ui.MainActivity
import app.sync.SyncScheduler

suspend fun checkInCoroutine(activity: MainActivity) {
    val binding = activity.binding
    // Disabled during the run to stop overlapping manual check-ins. Passing true enables the debug
    // update check.
    binding.checkInButton.isEnabled = false
    SyncScheduler.runCheckIn(activity, true)
    binding.checkInButton.isEnabled = true
    activity.refreshState()
}
