/*
 * One shared RandomSource; it holds no state, so sharing needs no lock.
 */
package random;

public final class Randoms {
    public static final RandomSource DEFAULT = new RandomSource();

    private Randoms() {
    }
}
