/*
 * Base for scheduled work: a Runnable with a mutable submission time and blocking flag.
 */
package app.scheduler;

public abstract class Task implements Runnable {
    public long submissionTime;
    public boolean blocking;

    public Task(long submissionTime, boolean blocking) {
        this.submissionTime = submissionTime;
        this.blocking = blocking;
    }
}
