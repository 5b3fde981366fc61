/*
 * Each call returns the calling thread's ThreadLocalRandom, which is meant for that thread only.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/** A source of random numbers backed by the calling thread's generator. */
public final class RandomSource {
    public Random generator() {
        return ThreadLocalRandom.current();
    }
}
