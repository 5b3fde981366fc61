package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class ArrayUtils2 {
    private ArrayUtils2() {
    }

    // A map of the pairs in order; a later pair replaces an earlier one with the same key.
    public static Map toMap(Pair[] pairs) {
        Map map = new LinkedHashMap();
        for (Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }
}
