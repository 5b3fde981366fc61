/*
 * Callback type that WorkProcessor keeps in its listeners list; needsReschedule says the run
 * should be retried.
 */
package workimpl;

import workmodel.WorkGenerationalId;

/**
 * Told when a work spec finished executing, and whether it asks to be rescheduled.
 */
public interface ExecutionListener {
    void onExecuted(WorkGenerationalId id, boolean needsReschedule);
}
