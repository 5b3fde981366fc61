/*
 * Holds one shared FastOutSlowIn interpolator as a constant. The private constructor keeps the
 * class from being instantiated.
 */
package animation;

import android.animation.TimeInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Motion defaults used when the theme names no easing.
 */
public final class Motion {
    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new FastOutSlowInInterpolator();

    private Motion() {
    }
}
