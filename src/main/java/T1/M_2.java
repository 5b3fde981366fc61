package T1;

/**
 * Base of the dispatchers that hand blocks to a thread pool.
 */
public abstract class M_2 extends p_2 {
}
