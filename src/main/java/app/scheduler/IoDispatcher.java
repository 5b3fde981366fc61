/*
 * Shared IO dispatcher that hands every block to DefaultScheduler's scheduler, passing true as the
 * second argument and a third argument that is false for dispatch and true for dispatchYield.
 * limitedParallelism returns this same instance once the request reaches
 * PoolSizes.BLOCKING_THREADS.
 */
package app.scheduler;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.LimitedDispatcherKt;

public final class IoDispatcher extends Dispatcher {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        DefaultScheduler.INSTANCE.scheduler.dispatch(block, true, false);
    }

    @Override
    public final void dispatchYield(CoroutineContext context, Runnable block) {
        DefaultScheduler.INSTANCE.scheduler.dispatch(block, true, true);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }

    @Override
    public final Dispatcher limitedParallelism(int parallelism) {
        // checkParallelism throws IllegalArgumentException for values below 1.
        LimitedDispatcherKt.checkParallelism(parallelism);
        // A parallelism of PoolSizes.BLOCKING_THREADS or more returns this shared instance; smaller
        // values go to the parent class.
        return parallelism >= PoolSizes.BLOCKING_THREADS ? this : super.limitedParallelism(parallelism);
    }
}
