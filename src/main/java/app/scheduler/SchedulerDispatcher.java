/*
 * Dispatcher base whose scheduler field must be set before use, because it is read on each call.
 * dispatch and dispatchYield both go through CoroutineScheduler.dispatchDefault, passing 6 and 2
 * respectively.
 */
package app.scheduler;

import kotlin.coroutines.CoroutineContext;

public abstract class SchedulerDispatcher extends ExecutorDispatcher {
    public CoroutineScheduler scheduler;

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        CoroutineScheduler scheduler = this.scheduler;
        CoroutineScheduler.dispatchDefault(scheduler, block, 6);
    }

    @Override
    public final void dispatchYield(CoroutineContext context, Runnable block) {
        CoroutineScheduler scheduler = this.scheduler;
        CoroutineScheduler.dispatchDefault(scheduler, block, 2);
    }
}
