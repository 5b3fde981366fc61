package C1;

/**
 * The context a block is dispatched in; the dispatchers here don't read it.
 */
public interface i_2 {
}
