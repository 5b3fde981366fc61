package app.filter;

import holders.ComponentHolder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * An InputStream that waits for the completion of the given Future, and then wraps the result with
 * a ByteArrayInputStream.
 */
public final class FutureInputStream extends InputStream {
  /**
   * Reads block until the check finishes or the factory's 30-second wait ends.
   */
  @Override
  public int read() {
    return ((ByteArrayInputStream) lazyStream.getValue()).read();
  }

  @Override
  public int read(byte[] b, int off, int len) {
    return ((ByteArrayInputStream) lazyStream.getValue()).read(b, off, len);
  }

  public FutureInputStream(ImageInterceptor interceptor, Future<?> pending) {
    this.pending = pending;
    lazyStream = new ComponentHolder(new FutureStreamFactory(this, interceptor));
  }

  @Override
  public int available() {
    // Reports 0 until the check is done, so callers polling for available bytes never block here.
    return pending.isDone() ? ((ByteArrayInputStream) lazyStream.getValue()).available() : 0;
  }

  public final Future<?> pending;

  // Cache the resulting stream.
  public final ComponentHolder lazyStream;
}
