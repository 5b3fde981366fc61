/*
 * Tests BrowserActivity by storing a policy and device token in shared preferences and opening it
 * with or without a URL. It then feeds page starts, URL overrides, button clicks and downloads to
 * its WebView client and listeners. Robolectric's WebView shadow records loaded URLs and HTML,
 * showing whether a page loaded or was replaced by a block or home page. It also shows whether a
 * site request reached a local DeviceApiServer.
 */
package ai.raltanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.raltanor.R;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import standin.server.DeviceApiServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private DeviceApiServer server;

    @After
    public void tearDown() {
        // The API URL property and the server are cleaned up even when a test fails. The server is
        // stopped only in the test that created one.
        System.clearProperty("raltanor.api.url");
        if (server != null) server.stop();
    }

    private static BrowserActivity open(String policyJson, String url) {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("raltanor", 0).edit()
                .putString("policy_json", policyJson).putString("device_token", "tok-1").commit();
        Intent intent = new Intent(ctx, BrowserActivity.class);
        // Without a URL the intent has no VIEW action or data, so the activity opens on its home
        // page.
        if (url != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /** Navigates as the WebView would: the page start goes to the client first. */
    private static void start(BrowserActivity a, String url) {
        // The shadow WebView never starts a page itself, so the client's onPageStarted is called
        // by hand.
        a.binding.webView.getWebViewClient().onPageStarted(a.binding.webView, url, null);
    }

    private static String page(BrowserActivity a) {
        // Returns the HTML from the last loadDataWithBaseURL, i.e. a block or home page; this
        // fails if none was loaded.
        return shadowOf(a.binding.webView).getLastLoadDataWithBaseURL().data;
    }

    private static WebResourceRequest request(String url) {
        // A minimal main-frame GET request with a user gesture, no redirect and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void linkToAllowedSiteLoads() {
        BrowserActivity a = open(null, "https://example.org/news");
        assertEquals("https://example.org/news", shadowOf(a.binding.webView).getLastLoadedUrl());
        start(a, "https://example.org/news");
        // An allowed site becomes pendingUrl and fills the address bar, and no replacement HTML is
        // loaded.
        assertEquals("https://example.org/news", a.pendingUrl);
        assertEquals("https://example.org/news", a.binding.addressBar.getText().toString());
        assertNull(shadowOf(a.binding.webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void blockedSiteShowsBlockPageAndAskSendsRequest() throws Exception {
        server = new DeviceApiServer(0, null, List.of()).start();
        // The activity sends site requests to this local server through the raltanor.api.url
        // property.
        System.setProperty("raltanor.api.url", server.baseUrl());
        BrowserActivity a = open("{\"blockDomains\":[\"blocked.example\"]}", "https://www.blocked.example/x");
        start(a, "https://www.blocked.example/x");
        String html = page(a);
        assertTrue(html.contains(a.getString(R.string.browser_blocked_title)));
        assertTrue(html.contains(a.getString(R.string.browser_blocked_body)));
        assertTrue(html.contains(a.getString(R.string.browser_ask_button)));
        assertTrue(html.contains("action=\"raltanor://request\""));

        // The ask button submits its form: raltanor://request?domain=<host>.
        WebView wv = a.binding.webView;
        assertTrue(wv.getWebViewClient().shouldOverrideUrlLoading(wv,
                request("raltanor://request?domain=www.blocked.example")));
        // The request finishes off the main thread, so the main looper is idled every 20 ms until
        // the confirmation toast appears, for up to 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server must have received exactly one request, with the stored token and the full
        // host.
        assertEquals(List.of(new DeviceApiServer.SiteRequest("tok-1", "www.blocked.example")),
                server.siteRequests());
        assertEquals(a.getString(R.string.browser_request_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adultSearchIsBlockedOrdinarySearchLoads() {
        BrowserActivity a = open(null, null);
        a.binding.addressBar.setText("naked pics");
        a.binding.addressBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The typed words become a Google search URL with safe=active and spaces encoded as '+'.
        String adult = "https://www.google.com/search?safe=active&q=naked+pics";
        assertEquals(adult, shadowOf(a.binding.webView).getLastLoadedUrl());
        start(a, adult);
        // The adult query is blocked even with safe=active set, and the block title becomes
        // pendingTitle.
        assertTrue(page(a).contains(a.getString(R.string.browser_search_blocked_title)));
        assertEquals(a.getString(R.string.browser_search_blocked_title), a.pendingTitle);

        a.binding.addressBar.setText("weather tomorrow");
        a.binding.searchButton.performClick();
        String plain = "https://www.google.com/search?safe=active&q=weather+tomorrow";
        assertEquals(plain, shadowOf(a.binding.webView).getLastLoadedUrl());
        start(a, plain);
        assertEquals(plain, a.pendingUrl);
        // An ordinary search loads normally, with pendingUrl set and no pending title.
        assertNull(a.pendingTitle);
    }

    @Test
    public void homeListsAllowedSitesAndButtonsNavigate() {
        BrowserActivity a = open("{\"listMode\":\"allowlist\",\"allowDomains\":[\"kids.example\",\"books.example\"]}", null);
        ShadowWebView.LoadDataWithBaseURL first = shadowOf(a.binding.webView).getLastLoadDataWithBaseURL();
        String home = first.data;
        assertTrue(home.contains(a.getString(R.string.browser_allowed_sites)));
        int books = home.indexOf("<a href=\"https://books.example\">books.example</a>");
        // The home page lists the allowed sites in sorted order: books.example comes before
        // kids.example, although the policy names kids first.
        assertTrue(books > 0 && books < home.indexOf("<a href=\"https://kids.example\">"));

        a.binding.webView.loadUrl("https://books.example/");
        start(a, "https://books.example/");
        assertEquals("https://books.example/", a.pendingUrl);
        // With history available, the back button goes back once instead of leaving the activity.
        shadowOf(a.binding.webView).setCanGoBack(true);
        a.binding.backButton.performClick();
        assertEquals(1, shadowOf(a.binding.webView).getGoBackInvocations());

        a.binding.homeButton.performClick();
        assertNull(a.pendingUrl);
        assertEquals("", a.binding.addressBar.getText().toString());
        // Home clears pendingUrl and the address bar, then loads a fresh HTML load whose content
        // equals the first home page.
        assertNotSame(first, shadowOf(a.binding.webView).getLastLoadDataWithBaseURL());
        assertEquals(home, page(a));

        shadowOf(a.binding.webView).setCanGoBack(false);
        // With no history left, a back press finishes the activity.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void onlyWebDownloadsAreQueued() {
        BrowserActivity a = open(null, null);
        DownloadListener downloads = shadowOf(a.binding.webView).getDownloadListener();
        // A blob: download is not queued with DownloadManager; only the https download adds a
        // request.
        downloads.onDownloadStart("blob:https://example.org/1f2e", "UA", null, "image/png", 10);
        ShadowDownloadManager manager = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, manager.getRequestCount());
        downloads.onDownloadStart("https://example.org/book.pdf", "UA", null, "application/pdf", 10);
        assertEquals(1, manager.getRequestCount());
    }
}
