/*
 * startWork loads the spec from the database, registers a WorkerWrapper in the running map under
 * lock, hooks a completion listener onto the wrapper's future and then runs the wrapper on the
 * executor. The running map is keyed by work spec id and guarded by the public lock, which
 * CancelWork also takes when it removes an entry through cleanUp.
 */
package workimpl;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;

import app.worker.core.RuntimeExtras;
import app.worker.core.TaskRunnable;
import app.worker.core.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * Runs work specs on an executor, one wrapper per running id, and tells its listeners when each
 * one finishes.
 */
public final class WorkProcessor {
    public static final String TAG = "Processor";
    public final Object lock = new Object();
    public final List<ExecutionListener> listeners = new ArrayList<>();
    /**
     * At most one wrapper per work spec id; an entry stays until cleanUp removes it.
     */
    private final Map<String, WorkerWrapper> running = new HashMap<>();
    private final WorkDatabase database;
    private final Executor executor;
    private final Function<WorkSpec, Worker> workers;

    public WorkProcessor(WorkDatabase database, Executor executor, Function<WorkSpec, Worker> workers) {
        this.database = database;
        this.executor = executor;
        this.workers = workers;
    }

    public WorkerWrapper getWrapper(String workSpecId) {
        return running.get(workSpecId);
    }

    /** Forgets the running wrapper of the id and returns it. Callers hold lock. */
    public WorkerWrapper cleanUp(String workSpecId) {
        return running.remove(workSpecId);
    }

    /** Starts the token's work unless it is unknown or already running. */
    public boolean startWork(StartStopToken token, RuntimeExtras extras) {
        String id = token.id.workSpecId;
        // Read before the lock is taken; an unknown id returns false without touching the running
        // map.
        WorkSpec spec = database.workSpecDao().getWorkSpec(id);
        if (spec == null) {
            return false;
        }
        WorkerWrapper wrapper;
        synchronized (lock) {
            // The check and the put happen in one hold of the lock, so two concurrent starts of
            // the same id cannot both create a wrapper.
            if (running.containsKey(id)) {
                return false;
            }
            wrapper = new WorkerWrapper(spec, workers.apply(spec));
            running.put(id, wrapper);
        }
        // The listener is attached before the wrapper is submitted, and both run on the same
        // executor.
        wrapper.future.inner.addListener(new TaskRunnable(this, wrapper.future, wrapper, 2), executor);
        executor.execute(wrapper);
        return true;
    }
}
