/*
 * One listener class serves all three toolbar buttons; the number given at construction picks the
 * action in onClick.
 */
package browser;

import ai.raltanor.ui.BrowserActivity;

import android.view.View;

/** The browser's toolbar buttons: 0 go, 1 back, 2 home. */
public final class ButtonClickListener implements View.OnClickListener {
    private final BrowserActivity activity;
    private final int button;

    public ButtonClickListener(BrowserActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        switch (button) {
            case 0:
                SearchActionListener.open(activity);
                break;
            case 1:
                // Goes back only when the WebView has history, so the first page stays put.
                if (activity.binding.webView.canGoBack()) {
                    activity.binding.webView.goBack();
                }
                break;
            // Any other number, not only 2, loads the home page.
            default:
                activity.loadHomePage();
        }
    }
}
