/*
 * Keeps a supplier until the first getValue call, then keeps only its result.
 */
package util;

import java.util.function.Supplier;

/**
 * Made by its factory on the first getValue, then kept.
 */
public final class LazyValue {

    private Supplier<?> factory;
    private Object value;

    public LazyValue(Supplier<?> factory) {
        this.factory = factory;
    }

    public Object getValue() {
        // The test is on factory rather than value, so a null result is cached too; a null factory
        // makes getValue return null every time.
        if (factory != null) {
            value = factory.get();
            factory = null;
        }
        return value;
    }
}
