/*
 * Hosts a WebView browser whose home page is HTML built in code. onCreate binds six required views
 * and throws if any is absent. It then loads the filter policy from preferences, configures the
 * WebView and attaches client and listener objects that each receive this activity. The policy is
 * reloaded on every resume, and policyState is rebuilt from it each time. An intent with http or
 * https data loads that URL; anything else shows the home page, whose tiles come from the policy's
 * allowlist and whose text comes from localized labels.
 */
package ai.raltanor.ui;

import ai.raltanor.R;


import app.worker.core.RestrictionsSource;

import text.TileTransform;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.filter.BlockPageText;

import browser.BrowserChromeClient;
import browser.BrowserWebViewClient;
import browser.ButtonClickListener;
import lambdas.ComponentProvider;
import browser.ConnectivityCheckTask;
import browser.DownloadHandler;
import browser.SearchActionListener;

import prefs.PrefsHolder;

import binding.ActivityBrowserBinding;

import filter.FilterLevel;
import config.FilterPolicy;

import filter.policy.PolicyUtils;


import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import navigation.BackPressedCallback;

import base.BaseActivity;

import views.ViewLookup;

import holders.ComponentHolder;

/**
 * In-app browser with a restricted WebView and a generated home page.
 *
 * <p>The WebView has file and content access off, mixed content blocked and multiple windows off.
 */
public final class BrowserActivity extends BaseActivity {

    /**
     * Assigned in onCreate; every method that touches views depends on it being set first.
     */
    public ActivityBrowserBinding binding;
    // Page URL and title; cleared when the home page is shown.
    public volatile String pendingUrl;
    public volatile String pendingTitle;
    /**
     * Starts as DEFAULT until loadPolicy replaces it; volatile so a read from any thread sees the
     * latest assignment.
     */
    public volatile FilterPolicy policy = FilterPolicy.DEFAULT;
    /**
     * The initializer can use policy because that field is declared, and therefore initialized,
     * just above; loadPolicy rebuilds this value whenever it replaces policy.
     */
    public volatile filter.policy.FilterPolicy policyState =
            PolicyUtils.buildPolicy(
                    policy,
                    PolicyUtils.connectivityCheckHosts(null),
                    EmptyList.INSTANCE);

    /**
     * Lazily supplies the PrefsHolder that loadPolicy reads the stored policy JSON from.
     */
    public final ComponentHolder preferencesLazy =
            new ComponentHolder(
                    new ComponentProvider(4, this));

    public final ComponentHolder settingsLazy =
            new ComponentHolder(
                    new ComponentProvider(5, this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.view.View inflated = getLayoutInflater().inflate(R.layout.activity_browser, null, false);
        LinearLayout root = null;
        ActivityBrowserBinding binding = null;
        // Tracks the ID being looked up at each step of the nested chain, so when a lookup fails
        // it names the first absent view; for example, if the address bar and go button exist but
        // the back button does not, the exception names back_button.
        int missingId = R.id.address_bar;
        EditText addressBar = (EditText) ViewLookup.findChild(inflated, R.id.address_bar);
        if (addressBar != null) {
            missingId = R.id.go_button;
            ImageButton searchButton = (ImageButton) ViewLookup.findChild(inflated, R.id.go_button);
            if (searchButton != null) {
                missingId = R.id.back_button;
                ImageButton backButton = (ImageButton) ViewLookup.findChild(inflated, R.id.back_button);
                if (backButton != null) {
                    missingId = R.id.page_progress;
                    LinearProgressIndicator progress =
                            (LinearProgressIndicator) ViewLookup.findChild(inflated, R.id.page_progress);
                    if (progress != null) {
                        missingId = R.id.home_button;
                        ImageButton homeButton = (ImageButton) ViewLookup.findChild(inflated, R.id.home_button);
                        if (homeButton != null) {
                            missingId = R.id.web_view;
                            WebView webView = (WebView) ViewLookup.findChild(inflated, R.id.web_view);
                            if (webView != null) {
                                // The cast requires the layout's root to be a LinearLayout.
                                root = (LinearLayout) inflated;
                                binding =
                                        new ActivityBrowserBinding(
                                                root,
                                                addressBar,
                                                searchButton,
                                                backButton,
                                                progress,
                                                homeButton,
                                                webView);
                            }
                        }
                    }
                }
            }
        }
        if (binding == null) {
            String missing = inflated.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(missing));
        }
        this.binding = binding;
        setContentView(root);
        // Runs after the content view is set; onResume runs it again, so a fresh launch loads the
        // policy twice.
        loadPolicy();

        // JavaScript and DOM storage are enabled so ordinary sites work; safe browsing is on and
        // media waits for a user gesture.
        WebSettings s = binding.webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setMediaPlaybackRequiresUserGesture(true);
        s.setSupportMultipleWindows(false);
        s.setSafeBrowsingEnabled(true);

        // Each handler receives this activity so it can reach its binding and policy.
        binding.webView.setWebViewClient(new BrowserWebViewClient(this));
        binding.webView.setWebChromeClient(new BrowserChromeClient(this));
        binding.webView.setDownloadListener(new DownloadHandler(this));

        binding.addressBar.setOnEditorActionListener(new SearchActionListener(this));
        // One listener class serves all three buttons, told apart by the integer argument.
        binding.searchButton.setOnClickListener(new ButtonClickListener(this, 0));
        binding.backButton.setOnClickListener(new ButtonClickListener(this, 1));
        binding.homeButton.setOnClickListener(new ButtonClickListener(this, 2));

        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher()
                .addCallback(
                        this,
                        new BackPressedCallback(this));

        // Open the initial page only on a fresh create; otherwise restore the WebView's saved state.
        if (savedInstanceState == null) {
            loadUrlFromIntent(getIntent());
        } else {
            binding.webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent replaces the current page; an intent without http or https data reopens
        // the home page.
        loadUrlFromIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up policy changes saved while the activity was in the background.
        loadPolicy();
    }

    /** Keeps the WebView's back/forward history across recreation. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.webView.saveState(outState);
    }

    /**
     * Reads "policy_json"; a missing value or one that fails to decode both fall back to
     * FilterPolicy.DEFAULT, and policyState is then rebuilt from the result.
     */
    public void loadPolicy() {
        String json = ((PrefsHolder) preferencesLazy.getValue()).prefs.getString("policy_json", null);
        FilterPolicy loaded = null;
        if (json != null) {
            try {
                loaded = PolicyUtils.decodePolicy(json);
            } catch (Throwable e) {
                // Catching Throwable means a malformed stored policy falls back to the default
                // instead of crashing the activity.
                loaded = null;
            }
        }
        policy = loaded != null ? loaded : FilterPolicy.DEFAULT;
        policyState =
                PolicyUtils.buildPolicy(
                        policy,
                        PolicyUtils.connectivityCheckHosts(null),
                        EmptyList.INSTANCE);
        // Start the background task only when AI_FILTER or COVER_PEOPLE is in use.
        FilterLevel level = policy.level;
        boolean identityLevelUsed =
                level == FilterLevel.AI_FILTER
                        || level == FilterLevel.COVER_PEOPLE;
        if (!identityLevelUsed) {
            // The top-level level alone is not enough; for example, a policy whose main level is
            // something else but with one category override set to AI_FILTER still counts as in
            // use.
            Collection<FilterLevel> overrides = policy.categoryOverrides.values();
            for (FilterLevel c : overrides) {
                if (c == FilterLevel.AI_FILTER || c == FilterLevel.COVER_PEOPLE) {
                    identityLevelUsed = true;
                    break;
                }
            }
        }
        if (identityLevelUsed) {
            // A new thread is started on each call that finds such a level, including every
            // resume.
            new Thread(
                            new ConnectivityCheckTask(this, 0))
                    .start();
        }
    }

    /** Loads an http(s) URL from the intent, otherwise the home page. */
    public void loadUrlFromIntent(Intent intent) {
        String target = null;
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            String scheme = data.getScheme();
            if (!"http".equals(scheme)
                    && !"https".equals(data.getScheme())) {
                data = null;
            }
            target = data != null ? data.toString() : null;
        }
        if (target != null) {
            // The address bar shows the URL before loading starts.
            binding.addressBar.setText(target);
            binding.webView.loadUrl(target);
        } else {
            loadHomePage();
        }
    }

    public void loadHomePage() {
        // Clears the stored page URL and title because the generated page has neither.
        pendingUrl = null;
        pendingTitle = null;
        binding.addressBar.setText("");

        List listed;
        // In allowlist mode the tiles list the policy's allowed domains; in any other mode they
        // list nothing.
        if (policy.listMode.equals("allowlist")) {
            // Copied to a list so it can be sorted below; for example, allowDomains {"b.org",
            // "a.com"} produces tiles in the order a.com, b.org.
            listed = CollectionsKt.toList(policy.allowDomains);
        } else {
            listed = EmptyList.INSTANCE;
        }

        BlockPageText labels = buildLabels();
        String searchName = labels.searchHint;
        // Tiles are built from the sorted list and joined with no separator.
        String tiles =
                CollectionsKt.joinToString(
                        CollectionsKt.sorted(listed),
                        "",
                        "",
                        "",
                        -1,
                        "...",
                        new TileTransform(1));
        // An empty list omits the heading and tile container entirely, so outside allowlist mode
        // the home page has no sites section.
        String allowedSection =
                listed.isEmpty()
                        ? ""
                        : ("<h2>"
                                + RestrictionsSource.escapeHtml(labels.allowedSites)
                                + "</h2><div class=\"tiles\">"
                                + tiles
                                + "</div>");
        // Every label is passed through escapeHtml before insertion, while tiles are inserted as
        // TileTransform produced them. The form submits to Google search with safe=active, which
        // requests SafeSearch results.
        String html1 =
                RestrictionsSource.renderPage(
                        labels,
                        "\n            "
                        + "<div class=\"mark\"><svg width=\"40\" height=\"40\" viewBox=\"0 0 44 44\""
                        + " fill=\"none\" stroke=\"#E8B23A\" stroke-width=\"2.6\" stroke-linecap=\"round\">"
                        + "<path d=\"M8 38V12l4-5 4 5v26\"/><path d=\"M20 38V12l4-5 4 5v26\"/>"
                        + "<path d=\"M32 38V12l4-5 4 5v26\"/><path d=\"M4 18h38\"/>"
                        + "<path d=\"M4 30h38\"/></svg></div>\n            <h1>"
                        + RestrictionsSource.escapeHtml(labels.title)
                        + "</h1>\n            <form action=\"https://www.google.com/search\""
                        + " method=\"get\">\n              <input type=\"hidden\" name=\"safe\""
                        + " value=\"active\">\n              <input name=\"q\" type=\"search\""
                        + " placeholder=\""
                        + RestrictionsSource.escapeHtml(searchName)
                        + "\""
                        + " aria-label=\""
                        + RestrictionsSource.escapeHtml(searchName)
                        + "\">\n              <button type=\"submit\">"
                        + RestrictionsSource.escapeHtml(labels.searchButton)
                        + "</button>\n            </form>\n            "
                        + allowedSection
                        + "\n            ");
        // A null base URL makes the page load with an about:blank origin, and the null history URL
        // leaves no real address for it.
        binding.webView.loadDataWithBaseURL(null, html1, "text/html", "utf-8", null);
    }

    /** Labels for the built-in pages. */
    public BlockPageText buildLabels() {
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, so the first argument is true for
        // right-to-left locales.
        return new BlockPageText(
                getResources().getConfiguration().getLayoutDirection() == 1,
                getString(R.string.browser_home_title),
                getString(R.string.browser_search_hint),
                getString(R.string.browser_search_button),
                getString(R.string.browser_allowed_sites),
                getString(R.string.browser_blocked_title),
                getString(R.string.browser_blocked_body),
                getString(R.string.browser_ask_button),
                getString(R.string.browser_search_blocked_title),
                getString(R.string.browser_search_blocked_body));
    }
}
