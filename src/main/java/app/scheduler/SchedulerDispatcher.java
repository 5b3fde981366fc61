package app.scheduler;

import C1.i_2;
import T1.M_2;
import app.scheduler.c_2;

public abstract class SchedulerDispatcher extends M_2 {
    public c_2 scheduler;

    @Override
    public final void r(i_2 context, Runnable block) {
        c_2 scheduler = this.scheduler;
        // The two overrides differ only in the flag value passed with the block.
        c_2.c(scheduler, block, 6);
    }

    @Override
    public final void t(i_2 context, Runnable block) {
        c_2 scheduler = this.scheduler;
        c_2.c(scheduler, block, 2);
    }
}
