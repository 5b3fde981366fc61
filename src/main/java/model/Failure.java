/*
 * Wraps a throwable so a failure can travel as a value; toString embeds the throwable's own
 * toString.
 */
package model;

/** The result of a call that threw: holds what it threw. */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}
