/*
 * Holds fixed sets of string constants: two app package names and two domain lists. A set lookup
 * matches whole strings only, so a subdomain matches only through a suffix walk such as
 * matchesDomainSuffix.
 */
package filter.policy;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class AppDomains {
    public static final Set<String> whatsappPackages = SetsKt.setOf(new String[]{"com.whatsapp", "com.whatsapp.w4b"});
    public static final Set<String> whatsappDomains = SetsKt.setOf(new String[]{"whatsapp.net", "whatsapp.com", "wa.me", "graph.facebook.com"});
    public static final Set<String> youtubeDomains = SetsKt.setOf(new String[]{"youtube.com", "youtu.be", "youtube-nocookie.com", "youtubei.googleapis.com", "youtube.googleapis.com", "googlevideo.com", "ytimg.com", "ggpht.com", "googleusercontent.com", "gstatic.com", "googleapis.com", "google.com"});
}
