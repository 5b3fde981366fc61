/*
 * Functional-style unit of work whose only failure signal is an exception thrown from execute.
 */
package workutils;

/**
 * A unit of work whose only outcome is finishing or throwing.
 */
public interface Task {
    void execute() throws Exception;
}
