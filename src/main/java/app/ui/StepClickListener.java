/*
 * Runs the Function0 given at construction on every click. kind is stored with it, but onClick
 * runs the action whatever the kind and the view are.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** A click listener that runs an action (kind 1: the setup step card's button). */
public final class StepClickListener implements View.OnClickListener {
    public final int kind;
    public final Function0 action;

    public StepClickListener(int kind, Function0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.invoke();
    }
}
