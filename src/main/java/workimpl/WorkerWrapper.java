/*
 * Runs a worker on the executor thread and turns its outcome into a reschedule flag on future: a
 * Retry result or any exception gives true, any other result gives false.
 */
package workimpl;

import androidx.work.impl.model.WorkSpec;

import app.worker.core.Retry;
import app.worker.core.Worker;

/**
 * Runs one worker for one work spec; future gets true when the work asks to be rescheduled.
 */
public final class WorkerWrapper implements Runnable {
    public final WorkSpec spec;
    public final Worker worker;
    public final futures.ResultFuture future = new futures.ResultFuture();

    public WorkerWrapper(WorkSpec spec, Worker worker) {
        this.spec = spec;
        this.worker = worker;
    }

    @Override
    public void run() {
        try {
            // Blocks this executor thread until the worker's own result is ready.
            Object result = worker.startWork().inner.get();
            future.inner.set(result instanceof Retry);
        } catch (Exception e) {
            // A worker that fails to run is tried again.
            future.inner.set(true);
        }
    }
}
