/*
 * Immutable token whose id gives WorkProcessor.startWork the work spec id it looks up and starts.
 */
package workimpl;

import workmodel.WorkGenerationalId;

/**
 * Names the work spec (and its generation) that a start request is for.
 */
public final class StartStopToken {
    public final WorkGenerationalId id;

    public StartStopToken(WorkGenerationalId id) {
        this.id = id;
    }
}
