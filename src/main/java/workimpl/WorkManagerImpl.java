/*
 * Pairs a work database with its processor; CancelWork reads spec states from the database and
 * holds the processor's lock while it drops running work.
 */
package workimpl;

import androidx.work.impl.WorkDatabase;

/**
 * The work database and the processor that runs its work.
 */
public final class WorkManagerImpl {
    public final WorkDatabase database;
    public final WorkProcessor processor;

    public WorkManagerImpl(WorkDatabase database, WorkProcessor processor) {
        this.database = database;
        this.processor = processor;
    }
}
