package app.ui

import ai.raltanor.R
import ai.raltanor.ui.MainActivity
import android.os.Build
import android.view.View
import api.EnrollResult
import app.device.DeviceClient
import app.sync.SyncScheduler

suspend fun deviceRegister(token: String, activity: MainActivity) {
    val result = DeviceClient().enroll(token, Build.MODEL)
    val binding = activity.binding
    when (result) {
        is EnrollResult.Enrolled -> {
            // runCheckIn returns NOT_ENROLLED without device_token, so the token is stored before
            // scheduling and the first run.
            activity.prefs.prefs.edit().putString("device_token", result.token).apply()
            activity.prefs.prefs.edit().putString("device_id", result.id).apply()
            activity.deviceState.applyRestrictions()
            // Schedule the periodic check-in and run the first one right away.
            SyncScheduler.schedulePeriodic(activity)
            SyncScheduler.runCheckIn(activity, false)
        }
        EnrollResult.Rejected ->
            binding.tokenLayout.error = activity.getString(R.string.error_device_invalid)
        is EnrollResult.Failed ->
            binding.tokenLayout.error = activity.getString(R.string.error_network)
    }
    // Reached on every outcome, so the button and progress reset after success or error.
    binding.enrollButton.isEnabled = true
    binding.enrollProgress.visibility = View.GONE
    activity.refreshState()
}
