/*
 * Links WorkManager to SyncScheduler.runCheckIn. Every run performs one check-in from the
 * application context with false as its flag. Only CheckInResult.FAILED becomes a retry;
 * NOT_ENROLLED, APPLIED and RELEASED all count as success.
 */
package ai.raltanor.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.sync.CheckInResult
import app.sync.SyncScheduler

/** Runs one check-in for WorkManager; a failed one is retried with WorkManager's back-off. */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result =
        if (SyncScheduler.runCheckIn(applicationContext, false) == CheckInResult.FAILED) Result.retry()
        else Result.success()
}
