/*
 * Runs the activity's pendingCallback as it stands when the answer comes, not when the request was
 * made; granted is never inspected.
 */
package results;

import ai.raltanor.ui.MainActivity;

import functions.Callback;

/**
 * The answer to the notification permission request. The pending action runs whatever the answer
 * is: the permission only affects the foreground notification, not the step itself.
 */
public final class ResultHandler {
    public final MainActivity activity;

    public ResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    public final void onResult(Object granted) {
        Callback action = activity.pendingCallback;
        // With no pending action the answer is dropped.
        if (action != null) {
            action.invoke();
        }
    }
}
