/*
 * Schedules and runs the device check-in through WorkManager and applies the cached policy.
 * schedulePeriodic registers a 15-minute periodic job and enqueueCheckIn a one-off job; both run
 * SyncWorker, and only while a network is connected. runCheckIn sends the stored token, the device
 * owner's non-system launcher apps and the update status to DeviceClient. An Ok reply stores the
 * time and any policy JSON, then calls applyPolicy, which applies whatever policy JSON the
 * "raltanor" preferences hold. A Released reply resets the policy, reports the release, clears the
 * prefs and cancels the periodic job.
 */
package app.sync

import ai.raltanor.sync.SyncWorker
import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.device.DeviceClient
import app.update.UpdateManager
import device.policy.DevicePolicyController
import filter.policy.PolicyUtils
import policy.ApplyPolicyUseCase
import prefs.PrefsHolder
import java.util.concurrent.TimeUnit

object SyncScheduler {

    /**
     * Apply the locally cached policy when this app is device owner.
     * Also called after every successful check-in that delivered a policy.
     */
    @JvmStatic
    fun applyPolicy(context: Context) {
        val controller = DevicePolicyController(context)
        val policyJson = context.getSharedPreferences("raltanor", Context.MODE_PRIVATE)
            .getString("policy_json", null) ?: return
        if (!controller.isDeviceOwner()) return
        // Returns quietly when no policy is cached or the app is not device owner; a decode or
        // apply failure is logged, not thrown.
        runCatching { ApplyPolicyUseCase(context, controller)(PolicyUtils.decodePolicy(policyJson)) }
            .onFailure { Log.e("ExampleSync", "Could not apply policy", it) }
    }

    /**
     * Shared by both requests, so neither job runs until a network connection is available.
     */
    private val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    @JvmStatic
    fun enqueueCheckIn(context: Context) {
        val now =
            OneTimeWorkRequestBuilder<SyncWorker>().setConstraints(constraints).build()
        // REPLACE cancels a pending or running one-off check-in under the same name, so repeated
        // requests leave only the newest.
        WorkManager.getInstance(context)
            .beginUniqueWork("raltanor-checkin-now", ExistingWorkPolicy.REPLACE, now)
            .enqueue()
    }

    /** Register the steady 15-minute check-in (KEEP = don't re-create if already scheduled). */
    @JvmStatic
    fun schedulePeriodic(context: Context) {
        val periodic = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
            .setConstraints(constraints).build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork("raltanor-checkin", ExistingPeriodicWorkPolicy.KEEP, periodic)
    }

    suspend fun runCheckIn(context: Context, debugUpdate: Boolean): CheckInResult {
        val prefs = PrefsHolder(context).prefs
        // With no stored token the device is not enrolled, so nothing is sent to the server.
        val token = prefs.getString("device_token", null) ?: return CheckInResult.NOT_ENROLLED

        val controller = DevicePolicyController(context)
        val client = DeviceClient()
        // Only a device owner reports apps: launcher entries whose first element is not among the
        // system packages. Otherwise null is sent.
        val packages = if (controller.isDeviceOwner()) {
            val system = controller.getSystemPackages()
            controller.getLauncherApps().filter { it.first !in system }
        } else null

        // Refreshed before the read below so the check-in carries the current update status.
        UpdateManager.refreshStatus(context)
        val updateStatus = prefs.getString("update_status", null)
        return when (val response = client.checkIn(token, packages, false, updateStatus)) {
            is DeviceClient.CheckInResult.Ok -> {
                prefs.edit().putLong("last_checkin_at", System.currentTimeMillis()).apply()
                response.policyJson?.let {
                    prefs.edit().putString("policy_json", it).apply()
                    applyPolicy(context)
                }
                // An update failure is logged and does not change the APPLIED result.
                runCatching { UpdateManager.checkAndUpdate(context, debugUpdate) }
                    .onFailure { Log.w("ExampleSync", "Update check failed", it) }
                CheckInResult.APPLIED
            }
            DeviceClient.CheckInResult.Released -> {
                controller.resetPolicy()
                // The follow-up check-in passes true as the third argument, with no packages or
                // status; its result is ignored.
                client.checkIn(token, null, true, null)
                // Clearing removes device_token, so any later runCheckIn returns NOT_ENROLLED at
                // once.
                prefs.edit().clear().apply()
                WorkManager.getInstance(context).cancelUniqueWork("raltanor-checkin")
                CheckInResult.RELEASED
            }
            // An unauthorized reply yields FAILED like a network failure, but nothing is logged.
            DeviceClient.CheckInResult.Unauthorized -> CheckInResult.FAILED
            is DeviceClient.CheckInResult.Failed -> {
                Log.w("ExampleSync", "Check-in failed", response.cause)
                CheckInResult.FAILED
            }
        }
    }
}
