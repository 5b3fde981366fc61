/*
 * Base for units of work, holding the context, the parameters, a stop reason that starts at -256
 * and a stopped flag; subclasses supply the work and foreground info as futures.
 */
package app.worker.core;

import android.content.Context;

import androidx.work.WorkerParameters;

import futures.ResultFuture;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Worker {
    public final Context context;
    public final WorkerParameters params;
    public final AtomicInteger stopReason = new AtomicInteger(-256);
    public boolean stopped;

    public Worker(Context context, WorkerParameters workerParameters) {
        this.context = context;
        this.params = workerParameters;
    }

    public abstract ResultFuture getForegroundInfo();

    public abstract ResultFuture startWork();
}
