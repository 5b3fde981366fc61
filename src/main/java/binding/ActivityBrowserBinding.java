/*
 * Holds the browser screen's views in final fields that are set once by the constructor, so the
 * activity and its helpers use them without lookups. BrowserChromeClient, for example, drives
 * progress through this object. The class does not implement ViewBinding, so the root view is read
 * directly from the root field.
 */
package binding;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/** The views of the browser layout (activity_browser). */
public final class ActivityBrowserBinding {
    public final LinearLayout root;
    public final EditText addressBar;
    public final ImageButton searchButton;
    public final ImageButton backButton;
    public final LinearProgressIndicator progress;
    public final ImageButton homeButton;
    public final WebView webView;

    public ActivityBrowserBinding(LinearLayout root, EditText addressBar, ImageButton searchButton,
            ImageButton backButton, LinearProgressIndicator progress, ImageButton homeButton,
            WebView webView) {
        this.root = root;
        this.addressBar = addressBar;
        this.searchButton = searchButton;
        this.backButton = backButton;
        this.progress = progress;
        this.homeButton = homeButton;
        this.webView = webView;
    }
}
