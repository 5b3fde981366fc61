/*
 * Relays the WebView's load progress to the browser activity's bar. Each callback sets the bar to
 * the 0 to 100 value the WebView reports.
 */
package browser;

import ai.raltanor.ui.BrowserActivity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's load progress; the bar is hidden once the page has loaded. */
public final class BrowserChromeClient extends WebChromeClient {
    private final BrowserActivity activity;

    public BrowserChromeClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.binding.progress.setProgress(newProgress);
        // Below 100 the bar is shown. At 100 it is GONE and takes no space, and it shows again
        // when the next load reports less.
        activity.binding.progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
