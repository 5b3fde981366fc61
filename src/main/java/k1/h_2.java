package k1;

/**
 * A drawable that shows text; x re-measures it after the text or its font changed.
 */
public interface h_2 {
    void x();
}
