/*
 * Gives a view a click listener whose onClick ignores the view and does nothing.
 */
package app.ui;

import android.view.View;

/** A click listener that does nothing. */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
