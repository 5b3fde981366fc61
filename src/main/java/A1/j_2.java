package A1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List builders that compiled Kotlin code calls. */
public final class j_2 {
    private j_2() {
    }

    // A fixed-size list view of the elements.
    public static <T> List<T> c0(T[] elements) {
        return Arrays.asList(elements);
    }

    // The non-null elements, in order.
    public static <T> ArrayList<T> l0(T[] elements) {
        ArrayList<T> list = new ArrayList<>();
        for (T element : elements) {
            if (element != null) {
                list.add(element);
            }
        }
        return list;
    }
}
