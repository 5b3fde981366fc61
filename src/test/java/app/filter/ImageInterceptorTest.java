/*
 * Serves generated PNGs and an SVG from an HttpServer on loopback and builds BrowserActivity under
 * Robolectric with native graphics, so bitmaps really encode and decode. Each test then calls the
 * WebViewClient set on the activity's WebView directly with ImageRequest objects. A test first
 * sets activity.policy, then compares the returned bodies with expected bytes or decoded pixels.
 * The handler counts requests per path in hits, which shows whether an answer needed a new fetch.
 * setUp must start the server before any load, since load reads back the port the system gave it.
 */
package app.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ai.raltanor.ui.BrowserActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import com.sun.net.httpserver.HttpServer;
import config.FilterPolicy;
import filter.FilterLevel;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Images the browser loads pass the filter through BrowserWebViewClient.shouldInterceptRequest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageInterceptorTest {
    /**
     * Opaque ARGB colours; PNG is lossless, so an untouched pixel decodes to exactly one of these,
     * which the getPixel asserts rely on.
     */
    static final int SKIN = 0xFFDCAA8C, GREY = 0xFF808080, BLUE = 0xFF1A3399;

    /**
     * Written on the server's handler thread and read on the test thread, hence a concurrent map;
     * a path never requested has no entry, so get gives null, not 0.
     */
    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    HttpServer server;
    BrowserActivity activity;
    WebViewClient client;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/skin.png", "image/png", png(600, 400, SKIN, SKIN));
        serve("/grey.png", "image/png", png(600, 400, GREY, GREY));
        // 400 wide, so x below 200 is SKIN and the rest BLUE.
        serve("/half.png", "image/png", png(400, 300, SKIN, BLUE));
        // Grey except a 20 px SKIN square spanning x 300 to 319 and y 200 to 219.
        serve("/patch.png", "image/png", png(600, 400, GREY, GREY, 20));
        serve("/square.png", "image/png", png(256, 256, SKIN, BLUE));
        serve("/logo.svg", "image/svg+xml",
                "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"99\" height=\"99\"/>".getBytes(StandardCharsets.UTF_8));
        server.start();

        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        client = shadowOf(activity.binding.webView).getWebViewClient();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void nudityLevelBlocksSkinPassesGreyAndCaches() throws Exception {
        activity.policy = policy(FilterLevel.AI_FILTER, Map.of());
        // Blocked images are expected to come back as exactly these bytes.
        byte[] placeholder = ((ImageInterceptor) activity.settingsLazy.getValue()).defaultResponse().bytes;

        assertArrayEquals(placeholder, body(load("/skin.png")));
        // Unchanged: equal to a fresh encoding of the same pixels, which holds because png() gives
        // the same bytes for the same input.
        assertArrayEquals(png(600, 400, GREY, GREY), body(load("/grey.png")));
        assertArrayEquals(placeholder, body(load("/logo.svg")));

        WebResourceResponse again = load("/skin.png");
        assertArrayEquals(placeholder, body(again));
        // One server hit after two loads shows the second answer came without fetching again.
        assertEquals(1, (int) hits.get("/skin.png"));
    }

    @Test
    public void coverPeopleOverrideCoversMarkedArea() throws Exception {
        // With the image level off, images are left to the WebView.
        assertNull(load("/half.png"));
        // Not even fetched: no hit was counted for the path.
        assertNull(hits.get("/half.png"));

        activity.policy = policy(FilterLevel.OFF, Map.of("127.0.0.1", FilterLevel.COVER_PEOPLE));
        WebResourceResponse response = load("/half.png");
        Bitmap covered = decode(response);
        assertEquals(400, covered.getWidth());
        // (60, 150) lies in the SKIN half and takes the colour expected for covered pixels; (340,
        // 150) in the BLUE half is untouched.
        assertEquals(0xFFE3EEE9, covered.getPixel(60, 150));
        assertEquals(BLUE, covered.getPixel(340, 150));
        assertEquals("image/png", load("/half.png").getMimeType());
        // At the mask's own 256 px nothing is scaled, and the mask is still drawn.
        Bitmap square = decode(load("/square.png"));
        // x 60 is in the SKIN half (below 128) and covered; x 200 in the BLUE half keeps its
        // colour.
        assertEquals(0xFFE3EEE9, square.getPixel(60, 128));
        assertEquals(BLUE, square.getPixel(200, 128));

        // Mostly grey, with too little skin to count: the classifier still decides, and covers it.
        Bitmap patch = decode(load("/patch.png"));
        // (310, 210) is inside the 20 px square and covered; (100, 100) in the grey area stays
        // GREY.
        assertEquals(0xFFE3EEE9, patch.getPixel(310, 210));
        assertEquals(GREY, patch.getPixel(100, 100));
    }

    static Bitmap decode(WebResourceResponse response) throws Exception {
        // decodeByteArray gives null for bytes it can't decode, so a non-image body shows up as a
        // NullPointerException in the caller.
        byte[] bytes = body(response);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static FilterPolicy policy(FilterLevel level, Map<String, FilterLevel> overrides) {
        // Only the default image level and the per-host overrides vary between tests; every other
        // argument is fixed.
        return new FilterPolicy("blocklist", List.of(), List.of(), "standard", true, true, false, null,
                Set.of(), level, 2, overrides);
    }

    /** A PNG whose left half has one colour and right half another. */
    static byte[] png(int width, int height, int left, int right) {
        return png(width, height, left, right, 0);
    }

    /** The same, with a skin-toned square of the given side at (300, 200). */
    static byte[] png(int width, int height, int left, int right, int patch) {
        // Row-major: index i is x = i % width, y = i / width; for width 600, i = 1250 gives x 50,
        // y 2, painted left.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width, y = i / width;
            // With patch 0 no x meets both bounds, so no square is drawn; inside the square it
            // wins over the halves.
            boolean inPatch = x >= 300 && x < 300 + patch && y >= 200 && y < 200 + patch;
            pixels[i] = inPatch ? SKIN : x < width / 2 ? left : right;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    void serve(String path, String type, byte[] bytes) {
        server.createContext(path, exchange -> {
            hits.merge(path, 1, Integer::sum);
            exchange.getResponseHeaders().set("Content-Type", type);
            // The exact length sends a fixed Content-Length; the Content-Type set above is what
            // the client sees for the path.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    WebResourceResponse load(String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // Runs synchronously on the test thread; a null return means the client did not intercept.
        return client.shouldInterceptRequest(activity.binding.webView, new ImageRequest(Uri.parse(url)));
    }

    static byte[] body(WebResourceResponse response) throws Exception {
        return response.getData().readAllBytes();
    }

    /** A GET request as the WebView makes it for an img tag. */
    record ImageRequest(Uri getUrl) implements WebResourceRequest {
        public boolean isForMainFrame() { return false; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Map.of("Accept", "image/avif,image/webp,image/*,*/*;q=0.8"); }
    }
}
