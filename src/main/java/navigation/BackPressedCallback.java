/*
 * Constructed enabled, so it takes every back press while registered.
 */
package navigation;

import ai.raltanor.ui.BrowserActivity;

import androidx.activity.OnBackPressedCallback;

/** The back key goes back in the page history; with no history left it closes the browser. */
public final class BackPressedCallback extends OnBackPressedCallback {
    private final BrowserActivity activity;

    public BackPressedCallback(BrowserActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        // Checked first so goBack only runs when an earlier page exists; otherwise the activity
        // ends.
        if (activity.binding.webView.canGoBack()) {
            activity.binding.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
