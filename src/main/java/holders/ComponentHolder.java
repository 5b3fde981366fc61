/*
 * Double-checked locking: once the volatile flag is true, reads skip the lock entirely.
 */
package holders;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/** Creates its value once, on first use, from the provider it was given. */
public final class ComponentHolder implements Lazy<Object> {
    private Function0<?> provider;
    private volatile Object value;
    private volatile boolean initialized;

    public ComponentHolder(Function0<?> provider) {
        this.provider = provider;
    }

    @Override
    public Object getValue() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    // If invoke throws, nothing is recorded and the next getValue tries again.
                    value = provider.invoke();
                    // Written after value, so a thread that sees true also sees the value.
                    initialized = true;
                    provider = null;
                }
            }
        }
        return value;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
}
