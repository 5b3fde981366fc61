/*
 * Immutable wrapper for a work spec id string, carried by StartStopToken and ExecutionListener.
 */
package workmodel;

/**
 * The id of the work spec that a run was for.
 */
public final class WorkGenerationalId {
    public final String workSpecId;

    public WorkGenerationalId(String workSpecId) {
        this.workSpecId = workSpecId;
    }
}
