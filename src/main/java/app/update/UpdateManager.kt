package app.update

import android.content.Context
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import prefs.PrefsHolder
import device.policy.DevicePolicyController
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

/**
 * Checks for, downloads and installs app updates while the app is device owner.
 */
object UpdateManager {
    /** The system property raltanor.update.url points the manifest elsewhere. */
    internal val UPDATE_URL: String get() = System.getProperty("raltanor.update.url") ?: "https://updates.example/api/app/latest"
    private const val RETRY_AFTER_MILLIS = 6 * 60 * 60 * 1000L
    private const val STATUS_IMMEDIATE_MILLIS = 10 * 60 * 1000L
    internal const val TAG = "AppUpdate"

    /**
     * checkAndUpdate uses tryLock, so an overlapping pass is skipped rather than queued.
     */
    @JvmField
    val mutex = Mutex()

    /** An update started within the last ten minutes is assumed to still be installing. */
    @JvmStatic
    fun isUpdateInProgress(context: Context): Boolean {
        val startedAt = context.getSharedPreferences("raltanor", Context.MODE_PRIVATE)
            .getLong("update_started_at", 0L)
        // Zero means nothing was started. After 600,000 ms the start is treated as stale.
        return startedAt != 0L && System.currentTimeMillis() - startedAt < STATUS_IMMEDIATE_MILLIS
    }

    @JvmStatic
    fun runPendingUpdate(context: Context) {
        val prefs = context.getSharedPreferences("raltanor", Context.MODE_PRIVATE)
        // Once no update is in progress, the marker is cleared and user restrictions are
        // reapplied, but only as device owner.
        if (!isUpdateInProgress(context)) {
            prefs.edit().putLong("update_started_at", 0L).apply()
            DevicePolicyController(context).takeIf { it.isDeviceOwner() }?.applyUserRestrictions()
        }
    }

    /**
     * Before a check-in: the restrictions lifted for an install come back once it is over, and an
     * install that was started and whose version now runs is recorded as installed in
     * "update_status".
     */
    @JvmStatic
    fun refreshStatus(context: Context) {
        runPendingUpdate(context)
        val prefs = PrefsHolder(context).prefs
        val target = prefs.getInt("update_target_version", 0)
        if (target == 0) return
        val running = context.packageManager.getPackageInfo(context.packageName, 0)
        if (PackageInfoCompat.getLongVersionCode(running) >= target) {
            prefs.edit().putString("update_status", buildStatusJson(running.versionName, "installed", null))
                .remove("update_target_version").apply()
        }
    }

    /** Runs a single update pass; does nothing if another pass is already running. */
    @Throws(URISyntaxException::class)
    suspend fun checkAndUpdate(context: Context, force: Boolean) { if (mutex.tryLock()) try { performUpdate(context, force) } finally { mutex.unlock() } }

    @Throws(URISyntaxException::class)
    suspend fun performUpdate(context: Context, force: Boolean) {
        val controller = DevicePolicyController(context)
        if (!controller.isDeviceOwner()) return
        val prefs = PrefsHolder(context)
        val result = UpdateChecker()()

        // No failure is recorded when the manifest is missing or the version is not newer than
        // 210.
        if (result == null || result.versionCode <= 210) return
        val failedVersion = prefs.prefs.getInt("update_failed_version", 0)
        val failedAt = prefs.prefs.getLong("update_failed_at", 0L)
        // The same failed version is retried only after 21,600,000 ms, unless forced.
        val retryReady = force || result.versionCode != failedVersion || System.currentTimeMillis() - failedAt >= RETRY_AFTER_MILLIS
        if (!retryReady) return
        // A URL without a host ends the pass.
        val host = URI(result.url).host ?: return
        // The first host seen is only remembered; downloads proceed once it is seen again.
        if (prefs.prefs.getString("update_host", null) != host) {
            prefs.prefs.edit().putString("update_host", host).apply()
            return
        }

        // Recording the failure starts the retry delay for this version.
        val apk = try { UpdateDownloader(context, result)() }
        catch (downloadFailure: IOException) {
            Log.w(TAG, "Update ${result.versionName} download failed", downloadFailure)
            prefs.markFailed(result.versionCode, result.versionName, "Download failed: ${downloadFailure.message}"); return
        }
        InstallUpdateCoroutine(context, apk, result, controller, prefs)()
    }

    @JvmStatic
    internal fun PrefsHolder.markFailed(code: Int, version: String?, message: String) {
        prefs.edit().putInt("update_failed_version", code)
            .putLong("update_failed_at", System.currentTimeMillis()).apply()
        prefs.edit().putString("update_status", buildStatusJson(version, "failed", message)).apply()
    }

    @JvmStatic
    internal fun buildStatusJson(version: String?, result: String?, message: String?): String =
        JSONObject().put("version", version).put("result", result).apply {
            // The message is capped at 300 characters.
            message?.let { put("message", it.take(300)) }
        }.put("at", System.currentTimeMillis()).toString()

}
