package A1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.Pair;

/** Map helpers that compiled Kotlin code calls. */
public final class w_2 {
    private w_2() {
    }

    // The value for the key; a missing key throws.
    public static Object n0(Map map, Object key) {
        Object value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }

    // A map of the pairs in order; a later pair replaces an earlier one with the same key.
    public static Map q0(Pair[] pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }
}
