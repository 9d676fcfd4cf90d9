package collect;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Read-only collection over an array, in the array's order.
 */
public final class ItemSet<T> extends AbstractCollection<T> {

    private final T[] values;

    /**
     * The array is kept as given; isVarargs only says that it was built for this call.
     */
    public ItemSet(T[] values, boolean isVarargs) {
        this.values = values;
    }

    @Override
    public Iterator<T> iterator() {
        return Arrays.asList(values).iterator();
    }

    @Override
    public int size() {
        return values.length;
    }
}
