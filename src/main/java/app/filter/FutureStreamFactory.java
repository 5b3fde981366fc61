/*
 * Supplies the stream behind a FutureInputStream. It waits up to 30 seconds for the pending check.
 * It falls back to the interceptor's default response when the wait fails, times out or yields
 * null, and it wraps the chosen bytes in a ByteArrayInputStream.
 */
package app.filter;

import functions.Callback;

import errors.ErrorLogger;

import model.Failure;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

public final class FutureStreamFactory implements Callback {
  public FutureStreamFactory(FutureInputStream pendingStream, ImageInterceptor blocker) {
    this.pendingStream = pendingStream;
    this.blocker = blocker;
  }

  public final FutureInputStream pendingStream;
  public final ImageInterceptor blocker;

  @Override
  public Object invoke() {
    final CachedImage result;
    Object checkResult;
    try {
      // Any throwable, including timeout, interruption or a failed cast, becomes a Failure here.
      checkResult = (CachedImage) pendingStream.pending.get(30L, TimeUnit.SECONDS);
    } catch (Throwable e) {
      checkResult = ErrorLogger.createFailure(e);
    }
    // A Failure and a null result both lead to the default response.
    final CachedImage maybeResult = (CachedImage) (checkResult instanceof Failure ? null : checkResult);
    if (maybeResult == null) {
      result = blocker.defaultResponse();
    } else {
      result = maybeResult;
    }
    return new ByteArrayInputStream(result.bytes);
  }
}
