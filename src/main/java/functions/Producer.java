/*
 * Unlike the Function0-based Callback, invoke may throw checked exceptions.
 */
package functions;

/**
 * Produces the value that completes a future.
 */
public interface Producer {
    Object invoke() throws Exception;
}
