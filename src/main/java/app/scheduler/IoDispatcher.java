package app.scheduler;

import C1.i_2;
import T1.p_2;
import Y1.b;
import app.scheduler.e_2;
import app.scheduler.k_2;

public final class IoDispatcher extends p_2 {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void r(i_2 context, Runnable block) {
        // Both dispatch methods differ only in the final flag passed.
        e_2.d.c.b(block, true, false);
    }

    @Override
    public final void t(i_2 context, Runnable block) {
        e_2.d.c.b(block, true, true);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }

    @Override
    public final p_2 v(int parallelism) {
        b.a(parallelism);
        // A parallelism of k_2.d or more returns this shared instance; smaller values go to the
        // parent class.
        return parallelism >= k_2.d ? this : super.v(parallelism);
    }
}
