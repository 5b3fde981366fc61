/*
 * Turns what the user typed into a URL and loads it in the WebView; onEditorAction and the
 * toolbar's go button both call the static open.
 */
package browser;

import ai.raltanor.ui.BrowserActivity;

import android.view.KeyEvent;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The address bar's Go action: loads the typed address, or searches for the typed text. */
public final class SearchActionListener implements TextView.OnEditorActionListener {
    private final BrowserActivity activity;

    public SearchActionListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        open(activity);
        // True consumes the action for every actionId and event, so the keyboard gets no default
        // handling.
        return true;
    }

    /** Loads what the address bar holds; an empty bar does nothing. */
    static void open(BrowserActivity activity) {
        String text = activity.binding.addressBar.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        String url;
        // An address typed with its scheme is loaded as is.
        if (text.startsWith("http://") || text.startsWith("https://")) {
            url = text;
        } else if (!text.contains(" ") && text.contains(".")) {
            // A bare host or host/path such as "example.com/news".
            url = "https://" + text;
        } else {
            // Text with a space, or without a dot, becomes a safe-search query: "localhost:8080"
            // and "cats dogs" both end up here, the second encoded as q=cats+dogs.
            url = "https://www.google.com/search?safe=active&q="
                    + URLEncoder.encode(text, StandardCharsets.UTF_8);
        }
        // The bar shows the final URL; onPageStarted sets it again from the URL that actually
        // loads.
        activity.binding.addressBar.setText(url);
        activity.binding.webView.loadUrl(url);
    }
}
