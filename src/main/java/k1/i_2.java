package k1;

import java.lang.ref.WeakReference;

/**
 * Text measuring state of a text drawable: d marks the measured width as stale, e refers to the
 * drawable.
 */
public final class i_2 {
    public boolean d = true;
    public final WeakReference<h_2> e;

    public i_2(h_2 delegate) {
        this.e = new WeakReference<>(delegate);
    }
}
