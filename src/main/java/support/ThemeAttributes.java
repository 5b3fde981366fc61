/*
 * Static helpers that resolve a theme attribute through the context's theme, following references,
 * and fall back to a value the caller gives when the attribute is unset or of a kind they cannot
 * use.
 */
package support;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

/**
 * Theme attribute lookups with fallbacks.
 */
public final class ThemeAttributes {
    private ThemeAttributes() {
    }

    /** The interpolator resource the theme's attr names, or fallback. */
    public static TimeInterpolator loadInterpolator(Context context, int attr, TimeInterpolator fallback) {
        TypedValue value = new TypedValue();
        // An attribute that resolves with resourceId 0 names no resource to load, so it counts as
        // unset.
        if (!context.getTheme().resolveAttribute(attr, value, true) || value.resourceId == 0) {
            return fallback;
        }
        return AnimationUtils.loadInterpolator(context, value.resourceId);
    }

    /** The theme's integer for attr, or fallback. */
    public static int loadInteger(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        // Only decimal integers count; a hex integer or any other type gives the fallback.
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_DEC) {
            return value.data;
        }
        return fallback;
    }

    /** The theme's value of the attribute (a dimension in whole pixels), or the default when unset. */
    public static int resolveInt(Context context, int attr, int defaultValue) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultValue;
        }
        // Dimensions become whole pixels for the current display, e.g. 4dp at density 2 gives 8;
        // any other type returns its raw data unconverted.
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return value.data;
    }
}
