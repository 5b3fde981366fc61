/*
 * Keeps the WorkProcessor through which work is started, fixed at construction.
 */
package workmodel;

import workimpl.WorkProcessor;

/**
 * Starts work through its processor.
 */
public final class WorkLauncher {
    public final WorkProcessor processor;

    public WorkLauncher(WorkProcessor processor) {
        this.processor = processor;
    }
}
