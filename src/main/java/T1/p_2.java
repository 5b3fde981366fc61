package T1;

import C1.i_2;

import java.util.ArrayDeque;

/**
 * Dispatcher: r runs a block, t runs it as a yield (by default the same way), v gives a view
 * that runs at most the given number of blocks at once.
 */
public abstract class p_2 {
    public abstract void r(i_2 context, Runnable block);

    public void t(i_2 context, Runnable block) {
        r(context, block);
    }

    public p_2 v(int parallelism) {
        Y1.b.a(parallelism);
        return new Limited(this, parallelism);
    }

    /** Queues blocks and keeps at most parallelism workers of the parent draining the queue. */
    private static final class Limited extends p_2 implements Runnable {
        private final p_2 parent;
        private final int parallelism;
        private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
        private int workers;

        Limited(p_2 parent, int parallelism) {
            this.parent = parent;
            this.parallelism = parallelism;
        }

        @Override
        public void r(i_2 context, Runnable block) {
            synchronized (queue) {
                queue.add(block);
                if (workers >= parallelism) {
                    return;
                }
                workers++;
            }
            parent.r(context, this);
        }

        @Override
        public void run() {
            while (true) {
                Runnable next;
                synchronized (queue) {
                    next = queue.poll();
                    if (next == null) {
                        workers--;
                        return;
                    }
                }
                try {
                    next.run();
                } catch (Throwable th) {
                    Thread thread = Thread.currentThread();
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, th);
                }
            }
        }
    }
}
