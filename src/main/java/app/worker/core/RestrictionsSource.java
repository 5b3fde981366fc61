/*
 * Static helpers that keep no state of their own; each method works only on its arguments. They
 * cover the restriction lists for the device-owner policy, HTML escaping and the frame of built-in
 * pages, file writing, theme lookup, and helpers for work ids and the emoji font.
 */
package app.worker.core;

import android.content.Context;
import android.os.UserManager;

import app.filter.BlockPageText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import notification.NotificationBuilder;

/**
 * The home of small shared helpers: the device-owner restriction lists, the built-in page frame
 * and file writing, and library helpers.
 */
public abstract class RestrictionsSource {

    /** Applied on enrollment, reapplied after an update, cleared by resetPolicy. */
    public static List<String> userRestrictions() {
        // List.of returns an unmodifiable list, so callers that need to change it must copy it
        // first.
        return List.of(UserManager.DISALLOW_FACTORY_RESET, UserManager.DISALLOW_SAFE_BOOT,
                UserManager.DISALLOW_ADD_USER, UserManager.DISALLOW_DEBUGGING_FEATURES,
                UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, UserManager.DISALLOW_CONFIG_VPN,
                UserManager.DISALLOW_CONFIG_PRIVATE_DNS, UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }

    /**
     * A second unmodifiable list, separate from userRestrictions: installing and uninstalling
     * apps, and date and time settings.
     */
    public static List<String> additionalRestrictions() {
        return List.of(UserManager.DISALLOW_INSTALL_APPS, UserManager.DISALLOW_UNINSTALL_APPS,
                UserManager.DISALLOW_CONFIG_DATE_TIME);
    }

    public static <T> List<T> listOf(T element) {
        // An immutable list holding only the given element.
        return Collections.singletonList(element);
    }

    public static NotificationBuilder notificationBuilder(Context context) {
        return new NotificationBuilder(context);
    }

    public static String escapeHtml(String text) {
        // Replaces the five characters that carry meaning in HTML with entities, so the text
        // cannot close a tag or a quoted attribute. For example, a<b & "c" becomes a&lt;b &amp;
        // &quot;c&quot;. The text length is only the builder's starting capacity.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** A whole built-in page (home, block or search-blocked page) around the given body. */
    public static String renderPage(BlockPageText labels, String body) {
        // Only the title is escaped, and body is inserted as it is, so callers must pass markup
        // whose own text parts are already escaped. dir follows labels.rtl so that right-to-left
        // text is laid out mirrored.
        return "<!doctype html><html dir=\"" + (labels.rtl ? "rtl" : "ltr") + "\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                + escapeHtml(labels.title) + "</title><style>body{font-family:sans-serif;background:#E3EEE9;"
                + "color:#0B5C4F;text-align:center;padding:24px}input,button{font-size:16px;padding:8px;margin:4px}"
                + "button{background:#0B5C4F;color:#fff;border:0;border-radius:6px}.tiles a{display:inline-block;"
                + "margin:6px;padding:10px;background:#fff;border-radius:6px;color:#0B5C4F}</style></head><body>"
                + body + "</body></html>";
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        // FileOutputStream truncates an existing file, and the stream is closed even when write
        // throws. An IOException reaches the caller.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The theme's boolean for attr, or defaultValue when the theme doesn't set one. */
    public static boolean resolveBoolean(android.content.Context context, int attr, boolean defaultValue) {
        android.util.TypedValue value = new android.util.TypedValue();
        // The true argument follows references to the final value. A value of another type, such
        // as an int, is treated as unset and gives defaultValue.
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type == android.util.TypedValue.TYPE_INT_BOOLEAN) {
            // Any non-zero data counts as true.
            return value.data != 0;
        }
        return defaultValue;
    }

    public static workmodel.WorkGenerationalId generationalIdOf(androidx.work.impl.model.WorkSpec spec) {
        // Only the spec's id is carried over.
        return new workmodel.WorkGenerationalId(spec.id);
    }

    /**
     * Emoji font setup from the first system app that provides the emoji font, or null when no
     * such provider is installed.
     */
    public static emoji.FontConfig createFontConfig(android.content.Context context) {
        android.content.pm.PackageManager pm = context.getPackageManager();
        android.content.Intent intent = new android.content.Intent("androidx.content.action.LOAD_EMOJI_FONT");
        // Providers that answer the emoji-font action are tried in the order the package manager
        // returns them, and the first system app that resolves is used.
        for (android.content.pm.ResolveInfo info : pm.queryIntentContentProviders(intent, 0)) {
            android.content.pm.ProviderInfo provider = info.providerInfo;
            // Providers with no info, and apps without FLAG_SYSTEM, are skipped.
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                android.content.pm.Signature[] signatures =
                        pm.getPackageInfo(provider.packageName, android.content.pm.PackageManager.GET_SIGNATURES).signatures;
                // Each signature becomes one byte array, and together they form a single
                // certificate set.
                java.util.List<byte[]> certs = new java.util.ArrayList<>();
                for (android.content.pm.Signature signature : signatures) {
                    certs.add(signature.toByteArray());
                }
                // FontRequest expects a list of certificate sets; here that list holds one set
                // with all of the provider's signatures.
                androidx.core.provider.FontRequest request = new androidx.core.provider.FontRequest(
                        provider.authority, provider.packageName, "emojicompat-emoji-font", Collections.singletonList(certs));
                return new emoji.FontConfig(new emoji.FontMetadataLoader(context, request));
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // A provider that vanished is skipped.
            }
        }
        // Reached when no provider qualifies or every candidate's package has vanished.
        return null;
    }
}
