package errors;

/** Thrown when a when-expression meets a value it has no branch for. */
public final class NoBranchMatchedException extends RuntimeException {
}
