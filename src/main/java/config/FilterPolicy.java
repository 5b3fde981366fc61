/*
 * Holds one check-in's filtering settings: the domain list mode and lists, the search and app
 * restrictions, and the browser's image filter level and strength. The fields are final, but the
 * lists, sets and map are stored as passed in, so their contents are only as fixed as the caller's
 * collections.
 */
package config;

import filter.FilterLevel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The policy the server sends in a check-in, as stored in prefs "policy_json" and decoded by
 * PolicyUtils.decodePolicy.
 */
public final class FilterPolicy {
    /**
     * The default blocks nothing by list (blocklist mode with empty lists), keeps safe search on,
     * allows every app through a null allowedApps, and leaves image filtering OFF with strength 2.
     */
    public static final FilterPolicy DEFAULT = new FilterPolicy("blocklist", Collections.emptyList(),
            Collections.emptyList(), "standard", true, true, false, null, Collections.emptySet(),
            FilterLevel.OFF, 2, Collections.emptyMap());

    /** "allowlist" or "blocklist". */
    public final String listMode;
    /**
     * listMode picks which of the two lists applies.
     */
    public final List<String> allowDomains;
    public final List<String> blockDomains;
    /** "standard" or "strict". */
    public final String strictness;
    public final boolean safeSearch;
    public final boolean allowWhatsappMedia;
    public final boolean restrictYoutube;
    /** Packages allowed to run; null means every app. */
    public final Set<String> allowedApps;
    /**
     * Empty rather than null in DEFAULT, unlike allowedApps, where null has its own meaning.
     */
    public final Set<String> hiddenApps;
    /** Image filter level of the browser, with per-domain overrides. */
    public final FilterLevel level;
    /** Image filter strength, 1 to 4. */
    public final int strength;
    public final Map<String, FilterLevel> categoryOverrides;

    public FilterPolicy(String listMode, List<String> allowDomains, List<String> blockDomains,
            String strictness, boolean safeSearch, boolean allowWhatsappMedia,
            boolean restrictYoutube, Set<String> allowedApps, Set<String> hiddenApps,
            FilterLevel level, int strength, Map<String, FilterLevel> categoryOverrides) {
        this.listMode = listMode;
        this.allowDomains = allowDomains;
        this.blockDomains = blockDomains;
        this.strictness = strictness;
        this.safeSearch = safeSearch;
        this.allowWhatsappMedia = allowWhatsappMedia;
        this.restrictYoutube = restrictYoutube;
        this.allowedApps = allowedApps;
        this.hiddenApps = hiddenApps;
        this.level = level;
        this.strength = strength;
        this.categoryOverrides = categoryOverrides;
    }
}
