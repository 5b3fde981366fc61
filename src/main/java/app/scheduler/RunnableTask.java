/*
 * Task that wraps a Runnable and runs it on the calling thread, carrying Task's submission time
 * and blocking flag. toString gives debug text such as Task[Job@1a2b, 1200, Blocking], built from
 * the runnable's simple class name, hex address, time and mode.
 */
package app.scheduler;

import kotlinx.coroutines.DebugStringsKt;

public final class RunnableTask extends Task {
    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long submissionTime, boolean blocking) {
        super(submissionTime, blocking);
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.run();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Task[");
        Runnable obj = this.runnable;
        builder.append(obj.getClass().getSimpleName())
                .append('@').append(DebugStringsKt.getHexAddress(obj))
                .append(", ")
                .append(this.submissionTime).append(", ")
                .append(this.blocking ? "Blocking" : "Non-blocking")
                .append(']');
        return builder.toString();
    }
}
