package app.filter;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import text.TextUtils;

import policy.DomainSets;
import filter.policy.PolicyUtils;

import filter.FilterLevel;
import config.FilterPolicy;

import java.util.Locale;
import java.util.Set;

/**
 * Image and video file types handled by the filtering module.
 */
public abstract class ImageTypes {
  /**
   * Entries are lower case, matching what extractExtension returns.
   */
  public static final Set<String> IMAGE_EXTENSIONS = SetsKt.setOf(new String[]{
          "png", "jpg", "jpeg", "gif", "webp", "avif", "svg", "bmp", "ico", "heic", "apng"
  });
  public static final Set<String> VIDEO_EXTENSIONS = SetsKt.setOf(new String[]{
          "mp4", "webm", "m3u8", "mpd", "mov", "m4s", "ts"
  });

  /**
   * Extract a file extension out of the request URL.
   *
   * @param url an image URL.
   * @return the extension in the path component of the URL.
   */
  public static String extractExtension(String url) {
    // Only the part of the string until '?' or '#' can contain an extension.
    url = TextUtils.substringBefore(TextUtils.substringBefore(url, '?'), '#').toLowerCase(Locale.ROOT);
    // Now the path section of the URL
    url = StringsKt.substringAfterLast(url, '/', url);
    // And just the filename in that path
    url = StringsKt.substringAfterLast(url, '.', "");
    // The result is lower case and has no dot, so "/a/Photo.JPG?s=2#top" gives "jpg". A filename
    // without a dot gives an empty string.
    return url;
  }

  /**
   * Determines whether the given resource mime type or URL matches one of the known common IMAGE mime types.
   */
  public static boolean isImage(String url, String mime) {
    // The mime type is compared case-insensitively. A null one counts as empty, so only the URL
    // extension decides.
    if (mime != null)
      mime = mime.toLowerCase(Locale.ROOT);
    return (mime == null ? "" : mime).startsWith("image/") || IMAGE_EXTENSIONS.contains(extractExtension(url));
  }

  /**
   * Determines whether the given resource mime type or URL matches one of the known common VIDEO mime types.
   */
  public static boolean isVideo(String url, String mime) {
    // Same rules as isImage, using the video prefix and extensions.
    if (mime != null)
      mime = mime.toLowerCase(Locale.ROOT);
    return (mime == null ? "" : mime).startsWith("video/") || VIDEO_EXTENSIONS.contains(extractExtension(url));
  }

  /**
   * Returns the filtering rule for the given URL.
   *
   * @param url    the image URL.
   * @param policy the pre-loaded filtering rules.
   * @return a {@link FilterLevel value} describing the behavior for the given URL.
   */
  public static FilterLevel findRule(String url, FilterPolicy policy) {
    // A null URL skips the lookup and yields the policy's default level.
    String domain;
    if (url != null) {
      // Forces DomainSets to initialize.
      Set<?> hosts = DomainSets.hosts;
      domain = PolicyUtils.normalizeDomain(url);
    } else {
      domain = null;
    }

    var result = policy.level;
    if (domain != null) {
      // Tries the full domain first, then each shorter parent. The first rule found wins, and when
      // no dot is left the default level stays.
      while (true) {
        final var rule = policy.categoryOverrides.get(domain);
        if (rule != null) {
          result = rule;
          break;
        }

        // We support having `foo.bar` and `baz.foo.bar` and `quux.baz.foo.bar` within the same rules list.
        // So the most specific domain with a rule wins.
        final int idx = StringsKt.indexOf(domain, '.', 0, false);
        if (idx < 0) {
          // If no parent domain is left, use the default rule.
          break;
        }

        // Test the parent domain next.
        domain = domain.substring(idx + 1);
      }
    }

    return result;
  }
}
