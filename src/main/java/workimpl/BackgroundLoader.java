/*
 * Keeps only the application context, so holding a loader never keeps a shorter-lived context such
 * as an activity alive.
 */
package workimpl;

import android.content.Context;

/**
 * Loads the emoji font metadata in the background for the given context.
 */
public final class BackgroundLoader {
    public final Context context;

    public BackgroundLoader(Context context) {
        this.context = context.getApplicationContext();
    }
}
