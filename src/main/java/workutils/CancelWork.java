/*
 * Static cancellation entry point that updates the work database through WorkManagerImpl and then
 * takes the processor's lock to detach any running wrapper.
 */
package workutils;

import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpecDao;

import workimpl.WorkManagerImpl;
import workimpl.WorkerWrapper;

/**
 * Cancels one work spec: marks it cancelled unless it already finished, and if it is running,
 * completes its future with false (no reschedule), so that the processor's listeners hear of it.
 */
public final class CancelWork {
    private CancelWork() {
    }

    public static void cancel(WorkManagerImpl workManager, String workSpecId) {
        WorkSpecDao dao = workManager.database.workSpecDao();
        WorkInfo.State state = dao.getState(workSpecId);
        // A null state (unknown id) or a finished spec is left as stored, so a finished result is
        // never overwritten.
        if (state != null && !state.isFinished()) {
            dao.setCancelledState(workSpecId);
        }
        WorkerWrapper running;
        synchronized (workManager.processor.lock) {
            running = workManager.processor.cleanUp(workSpecId);
        }
        // The future is completed after the lock is released; an id that was not running only gets
        // the database update.
        if (running != null) {
            running.future.inner.set(false);
        }
    }
}
