/*
 * Keeps the WorkDatabase that its work-name queries use, fixed at construction.
 */
package workmodel;

import androidx.work.impl.WorkDatabase;

/**
 * Queries on work names, run against the given work database.
 */
public final class WorkNameDao {
    public final WorkDatabase database;

    public WorkNameDao(WorkDatabase database) {
        this.database = database;
    }
}
