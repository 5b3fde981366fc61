/*
 * Installs an update APK through a PackageInstaller session, with all work on the IO dispatcher.
 * The file is copied into a new session, the restrictions are cleared and the start is recorded in
 * prefs. The session is then committed with a broadcast PendingIntent that carries the status. Any
 * exception abandons the session and records the failure through markFailed.
 */
package app.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import app.update.UpdateManager.buildStatusJson
import app.update.UpdateManager.markFailed
import device.policy.DevicePolicyController
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import prefs.PrefsHolder

/**
 * Hands a verified APK to the package installer. The user restrictions are lifted for the
 * install; runPendingUpdate puts them back once the install is no longer in progress.
 */
internal class InstallUpdateCoroutine(
    private val context: Context,
    private val apk: File,
    private val release: Release,
    private val controller: DevicePolicyController,
    private val prefs: PrefsHolder,
) {
    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        val installer = context.packageManager.packageInstaller
        // setAppPackageName ties the session to this app's own package, so the installer rejects
        // an APK for another package.
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(context.packageName)
        val sessionId = installer.createSession(params)
        try {
            // use closes the session after commit, while sessionId stays available for
            // abandonSession in the catch.
            installer.openSession(sessionId).use { session ->
                session.openWrite("update.apk", 0, apk.length()).use { output ->
                    apk.inputStream().use { it.copyTo(output) }
                    // fsync flushes the written bytes to disk before the stream closes and the
                    // session commits.
                    session.fsync(output)
                }
                // Restrictions are lifted only after the APK is fully written, so a failed copy
                // leaves them in place.
                controller.clearUserRestrictions()
                // The start time, the target versionCode and an "installing" status are written
                // before commit, so they are already there when the status broadcast arrives.
                prefs.prefs.edit().putLong("update_started_at", System.currentTimeMillis())
                    .putInt("update_target_version", release.versionCode)
                    .putString("update_status", buildStatusJson(release.versionName, "installing", null)).apply()
                // The session id serves as the request code, so each session gets its own
                // PendingIntent. The intent is immutable and limited to this package.
                val status = PendingIntent.getBroadcast(
                    context, sessionId, Intent("ai.raltanor.UPDATE_STATUS").setPackage(context.packageName),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                // commit returns at once, and the outcome arrives later as the
                // ai.raltanor.UPDATE_STATUS broadcast.
                session.commit(status.intentSender)
            }
        } catch (failure: Exception) {
            // Abandoning discards the partly written session. The failure is then recorded with
            // the release's versionCode and versionName.
            installer.abandonSession(sessionId)
            prefs.markFailed(release.versionCode, release.versionName, "Install failed: ${failure.message}")
        }
    }
}
