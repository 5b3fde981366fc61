/*
 * Wraps one fixed-size ThreadPoolExecutor that the dispatch methods feed. Each block is wrapped in
 * a RunnableTask along with its submit time and blocking flag. The executor runs all tasks in FIFO
 * order whatever the flags say.
 */
package app.scheduler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool that runs dispatched blocks as tasks, in submission order.
 */
public final class CoroutineScheduler {
    public final ThreadPoolExecutor pool;

    public CoroutineScheduler(int maxPoolSize, String threadName) {
        AtomicInteger count = new AtomicInteger();
        // Core and maximum size are equal, so up to maxPoolSize threads start before tasks wait in
        // the unbounded queue. The threads are daemons named threadName-1, threadName-2 and so on.
        pool = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, threadName + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        // Core threads also end after 60 idle seconds, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues block. blocking marks tasks that may block their thread; tailDispatch asks to run
     * after the current task, which a FIFO pool does anyway.
     */
    public final void dispatch(Runnable block, boolean blocking, boolean tailDispatch) {
        // tailDispatch is accepted but not passed on; only blocking and the nanoTime stamp travel
        // with the task.
        pool.execute(new RunnableTask(block, System.nanoTime(), blocking));
    }

    /**
     * dispatch with defaults: mask bit 2 leaves blocking false; mask bit 4 leaves tailDispatch
     * false, otherwise the block is a tail dispatch.
     */
    public static void dispatchDefault(CoroutineScheduler scheduler, Runnable block, int mask) {
        // For example, mask 0 gives tailDispatch true and mask 4 gives false; blocking is false
        // either way.
        scheduler.dispatch(block, false, (mask & 4) == 0);
    }
}
