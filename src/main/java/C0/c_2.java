package C0;

/** Thrown when a when-expression over an enum meets a value it has no branch for. */
public final class c_2 extends RuntimeException {
}
