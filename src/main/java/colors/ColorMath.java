/*
 * Only a per-thread scratch buffer is kept; with no initial value, get() returns null on a thread
 * until that thread sets it.
 */
package colors;

/**
 * Color blending helpers; threadBuffer is each thread's scratch array for color conversions.
 */
public final class ColorMath {
    public static final ThreadLocal<double[]> threadBuffer = new ThreadLocal<>();

    private ColorMath() {
    }
}
