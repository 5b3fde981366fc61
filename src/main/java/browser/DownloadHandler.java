/*
 * WebView DownloadListener that turns each network download into a DownloadManager request. The
 * URL, the MIME type and the WebView's User-Agent go along with it, and the file name is derived
 * from the URL, the Content-Disposition and the type. The request is then enqueued with the system
 * service, which does the transfer.
 */
package browser;

import ai.raltanor.ui.BrowserActivity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * Hands downloads to the system DownloadManager, which saves them to Downloads and shows its own
 * notification. Opening them with ACTION_VIEW would only bring web links back to this browser.
 */
public final class DownloadHandler implements DownloadListener {
    private final BrowserActivity activity;

    public DownloadHandler(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // DownloadManager takes only http and https; blob: and data: links are ignored.
        if (!URLUtil.isNetworkUrl(url)) return;
        // The WebView's User-Agent is forwarded so the server sees the same client that asked for
        // the file. URLUtil.guessFileName picks the name that the file gets in the public
        // Downloads directory.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimetype)
                .addRequestHeader("User-Agent", userAgent)
                .setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimetype));
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
