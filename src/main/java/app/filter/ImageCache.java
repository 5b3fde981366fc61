package app.filter;

import android.util.LruCache;

/**
 * A cache of loaded images, sized by their byte count.
 */
public final class ImageCache extends LruCache<String, CachedImage> {
  /**
   * maxSize is a total byte budget, not an entry count.
   */
  public ImageCache(int maxSize) {
    super(maxSize);
  }

  @Override
  public int sizeOf(String key, CachedImage value) {
    return value.bytes.length;
  }
}
