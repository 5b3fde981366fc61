package collections;

import java.util.AbstractList;

/** A read-only list view of an array. */
public final class ArrayAsList extends AbstractList<Object> {
    private final Object[] values;

    // isVarargs tells whether the array was made for the call alone; the view reads it either way.
    public ArrayAsList(Object[] values, boolean isVarargs) {
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public int size() {
        return values.length;
    }
}
