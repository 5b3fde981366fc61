/*
 * load reads the executor under the lock, then fetches fonts on that executor and reports the
 * first font's uri, or any error, through the callback exactly once.
 */
package emoji;

import android.content.Context;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

/**
 * Fetches the emoji font from a font provider on executor; the font file's uri is the metadata.
 */
public final class FontMetadataLoader implements MetadataLoader {
    /**
     * Guards executor; load only takes a snapshot of it, so a later change doesn't affect a fetch
     * already queued.
     */
    public final Object lock = new Object();
    public Executor executor;
    private final Context context;
    private final FontRequest request;

    public FontMetadataLoader(Context context, FontRequest request) {
        // The application context is kept so that the loader doesn't hold an activity alive.
        this.context = context.getApplicationContext();
        this.request = request;
    }

    @Override
    public void load(LoadCallback callback) {
        // executor must be set before load; a null executor throws NullPointerException on the
        // caller's thread.
        Executor runOn;
        synchronized (lock) {
            runOn = executor;
        }
        runOn.execute(() -> {
            try {
                // A blocking fetch with no cancellation signal, which is why it runs on the
                // executor.
                FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
                if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                FontsContractCompat.FontInfo[] fonts = result.getFonts();
                // Only the first font is used, and its result code must be 0, the OK code.
                if (fonts == null || fonts.length == 0 || fonts[0].getResultCode() != 0) {
                    throw new RuntimeException("fetchFonts result is not OK.");
                }
                callback.loaded(fonts[0].getUri());
            } catch (Throwable th) {
                // Every failure, including the two exceptions thrown above, reaches fail.
                callback.fail(th);
            }
        });
    }
}
