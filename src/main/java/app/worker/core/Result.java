package app.worker.core;

/**
 * Outcome of a worker's run: Success, Failure or Retry.
 */
public abstract class Result {
}
