package app.filter;

import java.util.Map;

/**
 * A cache entry holding an image's mime type, bytes and headers.
 */
public final class CachedImage {
  public final String mimeType;
  public final byte[] bytes;
  public final Map<String, String> headers;

  /**
   * The array and the map are kept as given. ImageCache sizes entries by bytes.length, so bytes
   * must not be null.
   */
  public CachedImage(String mimeType, byte[] bytes, Map<String, String> headers) {
    this.mimeType = mimeType;
    this.bytes = bytes;
    this.headers = headers;
  }
}
