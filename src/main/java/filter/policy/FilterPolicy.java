/*
 * Turns a filter configuration into a verdict for each queried name. The constructor normalizes
 * four domain lists into sets once. decide then runs each name through a fixed order:
 * normalization, the bypass list, the media-host block, the list-mode check, and finally an
 * optional safe-search rewrite for names that were not blocked. The result is the shared
 * BlockDecision instance, an AllowDecision carrying a FilterLevel, or a RewriteDecision naming a
 * replacement host.
 */
package filter.policy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FilterPolicy {
    public static final Set<String> youtubeRestrictDomains = SetsKt.setOf(new String[]{"youtube.com", "m.youtube.com", "youtubei.googleapis.com", "youtube.googleapis.com", "youtube-nocookie.com"});
    public final ListMode mode;
    public final FilterStrictness strictness;
    public final boolean safeSearch;
    public final boolean whatsappMedia;
    public final boolean restrictYoutube;
    public final Set allowDomains;
    public final Set blockDomains;
    public final Set bypassDomains;
    public final Set appDomains;

    /**
     * Each list is normalized with normalizeDomain, entries that normalize to null are dropped,
     * and toSet collapses duplicates, so a URL and a bare host naming the same domain become one
     * entry.
     */
    public FilterPolicy(ListMode mode, Collection<String> allowDomains, Collection<String> blockDomains, FilterStrictness strictness, boolean safeSearch, ArrayList<String> bypassDomains, Collection<String> appDomains, boolean whatsappMedia, boolean restrictYoutube) {
        Intrinsics.checkNotNullParameter(allowDomains, "allowDomains");
        Intrinsics.checkNotNullParameter(blockDomains, "blockDomains");
        Intrinsics.checkNotNullParameter(appDomains, "appDomains");
        this.mode = mode;
        this.strictness = strictness;
        this.safeSearch = safeSearch;
        this.whatsappMedia = whatsappMedia;
        this.restrictYoutube = restrictYoutube;
        ArrayList arrayList = new ArrayList();
        for (String str : allowDomains) {
            String normalizeDomain = PolicyUtils.normalizeDomain(str);
            if (normalizeDomain != null) {
                arrayList.add(normalizeDomain);
            }
        }
        this.allowDomains = CollectionsKt.toSet(arrayList);
        ArrayList arrayList2 = new ArrayList();
        for (String str2 : blockDomains) {
            String normalizeDomain2 = PolicyUtils.normalizeDomain(str2);
            if (normalizeDomain2 != null) {
                arrayList2.add(normalizeDomain2);
            }
        }
        this.blockDomains = CollectionsKt.toSet(arrayList2);
        ArrayList arrayList3 = new ArrayList();
        for (String str3 : bypassDomains) {
            String normalizeDomain3 = PolicyUtils.normalizeDomain(str3);
            if (normalizeDomain3 != null) {
                arrayList3.add(normalizeDomain3);
            }
        }
        this.bypassDomains = CollectionsKt.toSet(arrayList3);
        ArrayList arrayList4 = new ArrayList();
        for (String str4 : appDomains) {
            String normalizeDomain4 = PolicyUtils.normalizeDomain(str4);
            if (normalizeDomain4 != null) {
                arrayList4.add(normalizeDomain4);
            }
        }
        this.appDomains = CollectionsKt.toSet(arrayList4);
    }

    // Decides whether a queried name is allowed, blocked or rewritten to a safe-search host.
    public final Decision decide(String name) {
        // A name that fails normalization, such as one with no dot or a bracketed address, skips
        // every check and falls to the final block.
        String domain = PolicyUtils.normalizeDomain(name);
        BlockDecision block = BlockDecision.INSTANCE;
        if (domain != null) {
            // Bypass is checked first, so a bypassed name is allowed at OPEN even if it is a media
            // host, is on the block list or would otherwise be rewritten.
            boolean bypassed = this.bypassDomains.contains(domain);
            FilterLevel open = FilterLevel.OPEN;
            if (bypassed) {
                return new AllowDecision(open);
            }
            // whatsappMedia is true when buildPolicy saw allowWhatsappMedia false, and only then
            // are media hosts in this zone blocked.
            if (this.whatsappMedia) {
                if (domain.equals("whatsapp.net") || domain.endsWith(".whatsapp.net")) {
                    // The first label decides: a label starting with mmg or media, or exactly pps,
                    // is blocked, while the bare zone, whose label is whatsapp, goes on to the
                    // list checks.
                    String label = StringsKt.substringBefore(domain, '.', domain);
                    if (label.startsWith("mmg") || label.startsWith("media") || label.equals("pps")) {
                        return block;
                    }
                }
            }
            int ordinal = this.mode.ordinal();
            Decision decision;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    throw new NoWhenBranchMatchedException();
                }
                // In blocklist mode allowDomains wins over blockDomains, and a name on neither
                // list is allowed at the family level that strictness selects.
                if (PolicyUtils.matchesDomainSuffix(domain, this.allowDomains)) {
                    decision = new AllowDecision(open);
                } else if (!PolicyUtils.matchesDomainSuffix(domain, this.blockDomains)) {
                    if (this.strictness == FilterStrictness.STRICT) {
                        decision = new AllowDecision(FilterLevel.FAMILY_STRICT);
                    } else {
                        decision = new AllowDecision(FilterLevel.FAMILY_STANDARD);
                    }
                } else {
                    decision = block;
                }
            } else if (PolicyUtils.matchesDomainSuffix(domain, this.allowDomains) || PolicyUtils.matchesDomainSuffix(domain, this.appDomains)) {
                decision = new AllowDecision(open);
            } else {
                decision = block;
            }
            // Rewriting applies only to names that were not blocked.
            if (!decision.equals(block)) {
                String target;
                if (!domain.equals("google.com")) {
                    // Matches the bare name followed by a 2 to 6 character tail of letters and
                    // dots; for example, a tail of co.uk is 5 characters and matches.
                    Pattern pattern = Pattern.compile("^google\\.[a-z.]{2,6}$");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                    if (!pattern.matcher(domain).matches()) {
                        if (youtubeRestrictDomains.contains(domain)) {
                            target = "restrict.youtube.com";
                        } else if (domain.equals("bing.com")) {
                            target = "strict.bing.com";
                        } else if (domain.equals("duckduckgo.com")) {
                            target = "safe.duckduckgo.com";
                        } else {
                            target = null;
                        }
                    } else {
                        target = "forcesafesearch.google.com";
                    }
                } else {
                    target = "forcesafesearch.google.com";
                }
                // Only the restrict target for the video hosts is gated by restrictYoutube. The
                // other three targets are gated by safeSearch, and a null target never rewrites.
                boolean enabled = Intrinsics.areEqual(target, "restrict.youtube.com") ? this.restrictYoutube : this.safeSearch;
                if (target != null && enabled) {
                    return new RewriteDecision(target);
                }
            }
            return decision;
        }
        return block;
    }
}
