/*
 * invoke casts owner to Context for every kind, so owner must be one, and it builds a new object
 * on each call rather than caching it.
 */
package lambdas;

import android.content.Context;

import app.filter.ImageInterceptor;
import device.policy.DevicePolicyController;
import kotlin.jvm.functions.Function0;
import prefs.PrefsHolder;

/** Creates one of the app's components for a lazy holder, chosen by kind. */
public final class ComponentProvider implements Function0<Object> {
    public final int kind;
    public final Object owner;

    public ComponentProvider(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 3:
                return new DevicePolicyController((Context) owner);
            case 4:
                return new PrefsHolder((Context) owner);
            // Every kind other than 3 and 4 yields an ImageInterceptor, so an unknown kind never
            // fails here.
            default:
                return new ImageInterceptor((Context) owner);
        }
    }
}
