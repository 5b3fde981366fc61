/*
 * Enrolls this device with the entered code and the device model, then updates the main screen. On
 * success it stores the device token and id, applies restrictions, schedules the periodic check-in
 * and runs the first check-in inline. An invalid code or a network failure sets an error on the
 * code field instead. After any of the three results, the submit button is re-enabled, the
 * progress indicator hidden and the state refreshed.
 */
package app.ui

import ai.raltanor.R
import ai.raltanor.ui.MainActivity
import android.os.Build
import android.view.View
import app.device.DeviceClient
import app.device.DeviceClient.EnrollResult
import app.sync.SyncScheduler
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import device.policy.DevicePolicyController

suspend fun deviceRegister(token: String, activity: MainActivity) {
    val result = DeviceClient().enroll(token, Build.MODEL)
    val binding = activity.binding
    when (result) {
        is EnrollResult.Ok -> {
            activity.prefs.prefs.edit().putString("device_token", result.token).apply()
            activity.prefs.prefs.edit().putString("device_id", result.deviceId).apply()
            (activity.deviceStateLazy.value as DevicePolicyController).applyRestrictions()
            // Schedule the periodic check-in and run the first one right away.
            SyncScheduler.schedulePeriodic(activity)
            // Runs inline, so the button stays disabled until this first check-in finishes.
            SyncScheduler.runCheckIn(activity, false)
        }
        EnrollResult.InvalidCode ->
            binding.codeLayout.error = activity.getString(R.string.error_device_invalid)
        is EnrollResult.Failed ->
            binding.codeLayout.error = activity.getString(R.string.error_network)
    }
    binding.submitButton.isEnabled = true
    binding.progressIndicator.visibility = View.GONE
    activity.refreshState()
}

/** The block that MainActivity.submitCode launches in its lifecycle scope. */
class DeviceRegisterCoroutine(
    private val code: String,
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = deviceRegister(code, activity)
}
