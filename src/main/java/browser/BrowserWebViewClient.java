/*
 * Acts as the browser WebView's client: it decides which navigations go ahead, puts a built-in
 * block or search-blocked page in their place, keeps the address bar and the pending URL and title
 * in step with page loads, and sends image requests through the image check.
 * shouldOverrideUrlLoading and onPageStarted both run isWeb and then showFilterPage, so a blocked
 * URL is caught whether the page followed a link or the app called loadUrl. All shared state lives
 * on the BrowserActivity: policy, policyState, binding, pendingUrl and pendingTitle. Image checks
 * run on the interceptor's executor while the WebView reads a stream built on the pending check.
 */
package browser;

import ai.raltanor.ui.BrowserActivity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.LifecycleOwnerKt;

import app.filter.BlockPageText;
import app.filter.CachedImage;
import app.filter.FutureInputStream;
import app.filter.ImageCheckTask;
import app.filter.ImageInterceptor;
import app.filter.ImageTypes;
import app.filter.NsfwFilter;
import app.ui.ShowResultToastCoroutine;
import app.worker.core.RestrictionsSource;

import config.FilterPolicy;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import filter.FilterLevel;

import filter.policy.BlockDecision;

import prefs.PrefsHolder;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.concurrent.Future;

/**
 * Filters what the browser loads: a host that the policy blocks gets the block page, a search
 * with an adult query gets the search-blocked page. The block page's ask button navigates to
 * raltanor://request?domain=..., which sends the site request to the device API.
 */
public final class BrowserWebViewClient extends WebViewClient {
    /**
     * Every callback reads and writes this activity's fields; the client keeps no state of its
     * own.
     */
    private final BrowserActivity activity;

    public BrowserWebViewClient(BrowserActivity activity) {
        this.activity = activity;
    }

    /** Links the page follows. Only http(s) pages load; the ask button's URL sends the request. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // The app's own scheme never reaches the network: a request URL with a domain parameter
        // sends the site request, and any other URL on this scheme is dropped.
        if ("raltanor".equals(uri.getScheme())) {
            if ("request".equals(uri.getHost()) && uri.getQueryParameter("domain") != null) {
                // The stored device token may be null when none was saved; it is handed to the
                // coroutine as is.
                String token = ((PrefsHolder) activity.preferencesLazy.getValue())
                        .prefs.getString("device_token", null);
                // Launched in the activity's lifecycle scope, so the request and its toast are
                // cancelled if the activity is destroyed first.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new ShowResultToastCoroutine(token,
                                uri.getQueryParameter("domain"), activity, null));
            }
            return true;
        }
        // Returning true cancels the navigation, so non-web links such as mailto: do nothing.
        if (!isWeb(uri)) {
            return true;
        }
        // True when a filter page was shown, which also cancels the original navigation; false
        // lets the WebView load the URL.
        return showFilterPage(view, uri);
    }

    /** Every page start, including the ones the app loads itself with loadUrl. */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Uri uri = Uri.parse(url);
        if (!isWeb(uri)) {
            // The built-in pages (about:blank).
            return;
        }
        // Navigations started by loadUrl skip shouldOverrideUrlLoading, so the check is repeated
        // here; when a filter page was shown, showFilterPage has already set the address bar and
        // pending URL.
        if (showFilterPage(view, uri)) {
            return;
        }
        activity.binding.addressBar.setText(url);
        // The title stays cleared until onPageFinished supplies the new page's title.
        activity.pendingUrl = url;
        activity.pendingTitle = null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (isWeb(Uri.parse(url))) {
            activity.pendingTitle = view.getTitle();
        }
    }

    /**
     * Images (GET, by Accept type or extension, not video) go through the image filter when the
     * policy's level for their domain isn't OFF; everything else loads as usual.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String accept = request.getRequestHeaders().get("Accept");
        // Null tells the WebView to load the request itself, so non-GET requests, non-images and
        // video pass untouched.
        if (!"GET".equals(request.getMethod()) || !ImageTypes.isImage(url, accept)
                || ImageTypes.isVideo(url, accept)) {
            return null;
        }
        FilterPolicy policy = activity.policy;
        FilterLevel level = ImageTypes.findRule(url, policy);
        // OFF for this URL's rule means no check and no cache lookup.
        if (level == FilterLevel.OFF) {
            return null;
        }
        ImageInterceptor interceptor = (ImageInterceptor) activity.settingsLazy.getValue();
        // The memory cache is keyed by the full URL, so an image already checked is served again
        // with its stored type, headers and bytes and is not checked a second time.
        CachedImage cached = interceptor.getMemoryCache().get(url);
        if (cached != null) {
            return new WebResourceResponse(cached.mimeType, null, 200, "OK", cached.headers,
                    new ByteArrayInputStream(cached.bytes));
        }
        // The response goes back at once; its body stream is built on this Future, and the check
        // itself runs on the interceptor's executor.
        Future<?> pending = interceptor.getExecutor().submit(
                new ImageCheckTask(interceptor, request, url, level, policy.strength, url));
        // The type is known only once the check is done; the WebView sniffs image bytes anyway.
        return new WebResourceResponse("image/png", null, 200, "OK", Collections.emptyMap(),
                new FutureInputStream(interceptor, pending));
    }

    private static boolean isWeb(Uri uri) {
        // Both an http or https scheme and a host are needed; for example, mailto:x fails on the
        // scheme.
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && uri.getHost() != null;
    }

    /** Shows the block or search-blocked page when the URL calls for one; true if it did. */
    private boolean showFilterPage(WebView view, Uri uri) {
        String url = uri.toString();
        BlockPageText labels = activity.buildLabels();
        String body;
        // The block decision comes first, so a blocked search host shows the block page rather
        // than the search-blocked page.
        if (activity.policyState.decide(uri.getHost()) instanceof BlockDecision) {
            // The host is escaped once and used both as visible text and inside the hidden input's
            // value attribute, where an unescaped quote would end the attribute.
            String domain = RestrictionsSource.escapeHtml(uri.getHost());
            body = "<h1>" + RestrictionsSource.escapeHtml(labels.blockedTitle) + "</h1><p>"
                    + RestrictionsSource.escapeHtml(labels.blockedBody) + "</p><p><b>" + domain
                    + "</b></p><form action=\"raltanor://request\" method=\"get\">"
                    + "<input type=\"hidden\" name=\"domain\" value=\"" + domain + "\">"
                    + "<button type=\"submit\">" + RestrictionsSource.escapeHtml(labels.askButton)
                    + "</button></form>";
            activity.pendingTitle = labels.blockedTitle;
        } else if (NsfwFilter.hasNsfwQuery(url)) {
            body = "<h1>" + RestrictionsSource.escapeHtml(labels.searchBlockedTitle) + "</h1><p>"
                    + RestrictionsSource.escapeHtml(labels.searchBlockedBody) + "</p>";
            activity.pendingTitle = labels.searchBlockedTitle;
        } else {
            return false;
        }
        // The address bar keeps the blocked URL rather than the built-in page's address.
        activity.pendingUrl = url;
        activity.binding.addressBar.setText(url);
        // Stops the page that was going to load; the built-in page takes its place.
        view.stopLoading();
        // A null base URL gives the page a non-web address, so onPageStarted and onPageFinished
        // leave the URL and title set here alone; the form posts to the app's scheme, which
        // shouldOverrideUrlLoading handles.
        view.loadDataWithBaseURL(null, RestrictionsSource.renderPage(labels, body), "text/html",
                "utf-8", null);
        return true;
    }
}
