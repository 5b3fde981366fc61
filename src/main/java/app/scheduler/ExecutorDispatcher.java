package app.scheduler;

/**
 * Base of the dispatchers that hand blocks to a thread pool.
 */
public abstract class ExecutorDispatcher extends Dispatcher {
}
