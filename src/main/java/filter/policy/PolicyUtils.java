/*
 * Gathers helpers for the domain filter: domain normalization and suffix matching used by
 * FilterPolicy, conversion of a stored configuration into a FilterPolicy, and JSON decoding of
 * that configuration. It also builds a host list for connectivity and time checks, detects the
 * device maker for a settings hint, and closes a resource after a failure. normalizeDomain is the
 * common entry point: configured domains, JSON override keys and queried names all pass through
 * it, so lists and queries compare in one form.
 */
package filter.policy;

import ai.raltanor.R;

import android.os.Build;

import app.pairing.VendorType;

import filter.FilterLevel;

import java.io.Closeable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PolicyUtils {

    // App host, upstream resolver and the system connectivity and time hosts.
    public static ArrayList connectivityCheckHosts(String upstreamHostRaw) {
        // If building the URI throws, the failure result maps to a null app host; null hosts are
        // left out of the returned list.
        Object host;
        try {
            host = new URI("https://app.example").getHost();
        } catch (Throwable e) {
            host = errors.ErrorLogger.createFailure(e);
        }
        String appHost = (String) ((host instanceof model.Failure) ? null : host);
        // Order is kept: app host, then upstream, then the five fixed system hosts, with any null
        // removed.
        Object[] elements = new String[]{appHost, upstreamHostRaw, "connectivitycheck.gstatic.com", "connectivitycheck.android.com", "clients3.google.com", "time.android.com", "time.google.com"};
        return ArraysKt.filterNotNullTo(elements, new ArrayList());
    }

    // True if the domain or any of its parent domains is in the set.
    public static final boolean matchesDomainSuffix(String str, Set<String> domains) {
        Intrinsics.checkNotNullParameter(domains, "domains");
        String domain = str;
        // Strips one leading label per pass. With the set holding b.c, the name a.b.c is tried as
        // a.b.c and then as b.c, which matches. The last single label is also tried, so a set
        // holding a bare top label matches every name under it.
        while (!domains.contains(domain)) {
            int dot = StringsKt.indexOf(domain, '.', 0, false);
            if (dot < 0) {
                return false;
            }
            String substring = domain.substring(dot + 1);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            domain = substring;
        }
        return true;
    }

    public static FilterPolicy buildPolicy(config.FilterPolicy policy, ArrayList bypassDomains, Collection appDomains) {
        ListMode mode;
        Intrinsics.checkNotNullParameter(policy, "policy");
        Intrinsics.checkNotNullParameter(appDomains, "appDomains");
        // Only the exact lower-case strings allowlist and strict select ALLOWLIST and STRICT; any
        // other value, including other casing, falls back to BLOCKLIST or STANDARD.
        if (policy.listMode.equals("allowlist")) {
            mode = ListMode.ALLOWLIST;
        } else {
            mode = ListMode.BLOCKLIST;
        }
        // The media flag is passed inverted, so allowWhatsappMedia false makes FilterPolicy block
        // media hosts.
        return new FilterPolicy(mode, policy.allowDomains, policy.blockDomains, policy.strictness.equals("strict") ? FilterStrictness.STRICT : FilterStrictness.STANDARD, policy.safeSearch, bypassDomains, appDomains, !policy.allowWhatsappMedia, policy.restrictYoutube);
    }

    // Reduces a URL or host to a lower-case domain without "www.", or null if it is not a valid domain.
    public static final String normalizeDomain(String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        String host = StringsKt.trim(input).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(host, "toLowerCase(...)");
        String host2 = StringsKt.substringAfter(host, "://", host);
        String host3 = StringsKt.substringBefore(host2, '/', host2);
        String host4 = StringsKt.substringBefore(host3, '?', host3);
        String host5 = StringsKt.substringBefore(host4, '#', host4);
        // A bracketed IPv6 literal returns null here, because cutting at the first colon below
        // would leave only part of it.
        if (host5.startsWith("[")) {
            return null;
        }
        String beforeColon = StringsKt.substringBefore(host5, ':', host5);
        // Strip trailing dots.
        char[] chars = {'.'};
        int invalid = 1;
        CharSequence trailingDomain = "";
        int end = beforeColon.length() - 1;
        if (end >= 0) {
            loop0: while (true) {
                int next = end - 1;
                char ch = beforeColon.charAt(end);
                int index = 0;
                while (true) {
                    if (index >= 1) {
                        index = -1;
                        break;
                    } else if (ch != chars[index]) {
                        index++;
                    } else {
                        break;
                    }
                }
                if (index < 0) {
                    trailingDomain = beforeColon.subSequence(0, end + 1);
                    break;
                } else if (next < 0) {
                    break loop0;
                } else {
                    end = next;
                }
            }
        }
        String trimmed = trailingDomain.toString();
        Intrinsics.checkNotNullParameter(trimmed, "<this>");
        String cleaned = trimmed.startsWith("www.") ? trimmed.substring(4) : trimmed;
        Intrinsics.checkNotNullExpressionValue(cleaned, "substring(...)");
        if (!(cleaned.length() == 0)) {
            // Names over 253 characters, or with no dot such as a single label, yield null.
            if (cleaned.length() <= 253 && StringsKt.contains(cleaned, '.', false)) {
                int pos = 0;
                while (true) {
                    if (pos < cleaned.length()) {
                        char ch2 = cleaned.charAt(pos);
                        // Letters, digits, dots and hyphens pass. Character.isLetterOrDigit also
                        // accepts non-ASCII letters, and a dotted IPv4 address passes too.
                        if (!(!Character.isLetterOrDigit(ch2) && ch2 != '.' && ch2 != '-')) {
                            pos++;
                        } else {
                            break;
                        }
                    } else {
                        invalid = 0;
                        break;
                    }
                }
                if (invalid != 0) {
                    return null;
                }
                return cleaned;
            }
            return null;
        } else {
            return null;
        }
    }

    /** Decodes the server's policy JSON; absent keys take the default policy's values. */
    public static config.FilterPolicy decodePolicy(String json) throws org.json.JSONException {
        // Malformed JSON throws JSONException. An unknown level name in imageFilter or in an
        // override value throws IllegalArgumentException from valueOf.
        JSONObject o = new JSONObject(json);
        config.FilterPolicy d = config.FilterPolicy.DEFAULT;
        Map<String, FilterLevel> overrides = new HashMap<>();
        JSONObject rules = o.optJSONObject("imageOverrides");
        if (rules != null) {
            for (Iterator<String> it = rules.keys(); it.hasNext(); ) {
                String domain = it.next();
                // Override keys are normalized like policy domains. Keys that fail are dropped,
                // and when two keys normalize to the same domain, the later put wins.
                String normalized = normalizeDomain(domain);
                if (normalized != null) {
                    overrides.put(normalized, FilterLevel.valueOf(rules.getString(domain)));
                }
            }
        }
        // An absent allowedApps key yields null, unlike an absent hiddenApps key, which yields an
        // empty set.
        return new config.FilterPolicy(o.optString("listMode", d.listMode),
                strings(o.optJSONArray("allowDomains"), d.allowDomains),
                strings(o.optJSONArray("blockDomains"), d.blockDomains),
                o.optString("strictness", d.strictness), o.optBoolean("safeSearch", d.safeSearch),
                o.optBoolean("allowWhatsappMedia", d.allowWhatsappMedia),
                o.optBoolean("restrictYoutube", d.restrictYoutube),
                o.has("allowedApps") ? new HashSet<>(strings(o.getJSONArray("allowedApps"), null)) : null,
                new HashSet<>(strings(o.optJSONArray("hiddenApps"), Collections.emptyList())),
                FilterLevel.valueOf(o.optString("imageFilter", d.level.name())),
                o.optInt("imageStrength", d.strength), overrides);
    }

    /**
     * A missing array returns fallback itself, which may be null. A present array is copied in
     * index order into a new unmodifiable list.
     */
    private static List<String> strings(JSONArray array, List<String> fallback) throws org.json.JSONException {
        if (array == null) {
            return fallback;
        }
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return Collections.unmodifiableList(list);
    }

    public static int appNameRes() {
        return R.string.app_name;
    }

    public static VendorType detectVendor() {
        // Lower-casing with Locale.ROOT keeps the comparison independent of device language. One
        // maker maps to its own type, three share another, and any other maker gives OTHER.
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        if (maker.equals("samsung")) {
            return VendorType.SAMSUNG;
        }
        return maker.equals("xiaomi") || maker.equals("redmi") || maker.equals("poco")
                ? VendorType.XIAOMI : VendorType.OTHER;
    }

    /** Where the build number is tapped on this device's make. */
    public static int developerHint() {
        switch (detectVendor()) {
            case SAMSUNG:
                return R.string.developer_hint_samsung;
            case XIAOMI:
                return R.string.developer_hint_xiaomi;
            default:
                return R.string.developer_hint_other;
        }
    }

    /** Closes the resource after a failure, keeping that failure as the one thrown. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        // A close failure is attached to cause as suppressed, or discarded when cause is null; the
        // catch block does not rethrow it.
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            if (cause != null) {
                cause.addSuppressed(closeFailure);
            }
        }
    }
}
