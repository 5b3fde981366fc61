package app.worker.core;

/**
 * Extra run-time inputs handed along when work starts; none are read by these internals.
 */
public final class RuntimeExtras {
}
