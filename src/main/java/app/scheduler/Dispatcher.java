/*
 * Base for dispatchers. Subclasses supply dispatch, and limitedParallelism wraps any dispatcher in
 * Limited. Limited queues blocks locally and hands itself to the parent as a drain task. At most
 * parallelism drain tasks are outstanding at once, and each runs queued blocks until the queue is
 * empty.
 */
package app.scheduler;

import java.util.ArrayDeque;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.LimitedDispatcherKt;

/**
 * Dispatcher: dispatch runs a block, dispatchYield runs it as a yield (by default the same way),
 * limitedParallelism gives a view that runs at most the given number of blocks at once.
 */
public abstract class Dispatcher {
    public abstract void dispatch(CoroutineContext context, Runnable block);

    public void dispatchYield(CoroutineContext context, Runnable block) {
        dispatch(context, block);
    }

    public Dispatcher limitedParallelism(int parallelism) {
        // A parallelism below 1 is rejected by the coroutines library check before any view is
        // made.
        LimitedDispatcherKt.checkParallelism(parallelism);
        return new Limited(this, parallelism);
    }

    /** Queues blocks and keeps at most parallelism workers of the parent draining the queue. */
    private static final class Limited extends Dispatcher implements Runnable {
        private final Dispatcher parent;
        private final int parallelism;
        private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
        private int workers;

        Limited(Dispatcher parent, int parallelism) {
            this.parent = parent;
            this.parallelism = parallelism;
        }

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            synchronized (queue) {
                queue.add(block);
                // workers counts drain tasks handed to the parent that have not yet ended. Once it
                // reaches parallelism, one of the running drainers will pick up this block.
                if (workers >= parallelism) {
                    return;
                }
                workers++;
            }
            // Handed to the parent outside the lock, so the parent never runs or queues this
            // drainer while the queue is held.
            parent.dispatch(context, this);
        }

        @Override
        public void run() {
            while (true) {
                Runnable next;
                synchronized (queue) {
                    next = queue.poll();
                    // An empty queue ends this drainer. The count drops under the same lock that
                    // dispatch takes, so a block added afterwards starts a new drainer rather than
                    // waiting unseen.
                    if (next == null) {
                        workers--;
                        return;
                    }
                }
                try {
                    next.run();
                } catch (Throwable th) {
                    // A failing block goes to the thread's uncaught-exception handler, and the
                    // loop continues with the next one.
                    Thread thread = Thread.currentThread();
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, th);
                }
            }
        }
    }
}
