package collections;

import java.util.Arrays;
import java.util.List;

/** Array helpers that compiled Kotlin code calls. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    // A fixed-size list view of the array.
    public static List asList(Object[] array) {
        return Arrays.asList(array);
    }

    // Copies all of source into destination starting at destinationOffset.
    public static byte[] copyInto(int destinationOffset, byte[] source, byte[] destination) {
        System.arraycopy(source, 0, destination, destinationOffset, source.length);
        return destination;
    }

    public static byte[] copyOfRange(byte[] array, int from, int to) {
        return Arrays.copyOfRange(array, from, to);
    }
}
