/*
 * Checks one image off the calling thread. It fetches the image through the interceptor with the
 * given policy and mode, and it uses the default response if any exception is thrown. It stores
 * the outcome in the memory cache under cacheKey and returns it as a CachedImage, which
 * FutureStreamFactory reads.
 */
package app.filter;

import filter.FilterLevel;

import android.util.Log;
import android.webkit.WebResourceRequest;

import java.util.concurrent.Callable;

/**
 * A checker with an image check applied to a given request
 */
public final class ImageCheckTask implements Callable<Object> {
  public final ImageInterceptor checker;
  public final WebResourceRequest request;
  public final String url;
  public final FilterLevel policy;
  public final int mode;
  public final String cacheKey;

  public ImageCheckTask(ImageInterceptor checker, WebResourceRequest request, String url, FilterLevel policy, int mode, String cacheKey) {
    this.checker = checker;
    this.request = request;
    this.url = url;
    this.policy = policy;
    this.mode = mode;
    this.cacheKey = cacheKey;
  }

  @Override
  public Object call() {
    final var checker = this.checker;
    final var request = this.request;
    final var url = this.url;
    final var policy = this.policy;
    final var mode = this.mode;

    CachedImage response;
    try {
      // The policy and mode are passed through unchanged.
      response = checker.fetch(request, url, policy, mode);
    } catch (Exception e) {
      // Any error checking the image blocks it (with a default response).
      Log.w("RaltanorImages", "Couldn't check an image, blocking it", e);
      response = checker.defaultResponse();
    }

    // The default response is cached as well, so a failed check is served again for the same key.
    checker.getMemoryCache().put(cacheKey, response);
    return response;
  }
}
