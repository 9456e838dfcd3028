/*
 * Opens outside links only after they pass an allow-list check. openUrl runs the URL through
 * sanitizeUrl, and only the rebuilt string that comes back is handed to Android as a browsable
 * VIEW intent. A rejected URL and a device with no app to handle it both end as a
 * ValidationException, each with its own code. The host set is matched exactly after lower-casing,
 * so subdomains outside the list are refused.
 */
package app.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.util.StringUtils;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class ExternalLinks {

    /**
     * Lookups are exact string matches on the lower-cased host, so "m.tiktok.com" is rejected even
     * though "tiktok.com" is listed.
     */
    public static final Set ALLOWED_HOSTS;
    public static final List TIKTOK_PACKAGES;

    static {
        ALLOWED_HOSTS = SetsKt.setOf(new String[]{
                "studio.example", "www.studio.example", "wa.me", "api.whatsapp.com",
                "tiktok.com", "www.tiktok.com", "discord.com", "discord.gg",
                "www.roblox.com", "roblox.com"
        });
        TIKTOK_PACKAGES = CollectionsKt.listOf(new String[]{
                "com.ss.android.ugc.trill", "com.zhiliaoapp.musically"
        });
    }

    /**
     * Throws ValidationException("url_ditolak") when sanitizeUrl returns null, and
     * ValidationException("gagal", ...) when no activity can handle the intent. Otherwise the
     * intent is started on the given activity.
     */
    public static void openUrl(Activity activity, String url) throws ValidationException {
        String sanitizedUrl = sanitizeUrl(url);
        if (sanitizedUrl == null) {
            throw new ValidationException("url_ditolak");
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(sanitizedUrl)).addCategory("android.intent.category.BROWSABLE");
        Intrinsics.checkNotNullExpressionValue(intent, "addCategory(...)");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new ValidationException("gagal", "Tidak ada aplikasi untuk membuka tautan ini.");
        }
    }

    // Accepts only plain https URLs on the default port whose host is allow-listed.
    public static String sanitizeUrl(String url) {
        // Rejects empty strings and anything over 4096 characters before any parsing is done.
        if (url.length() == 0 || url.length() > 4096) {
            return null;
        }
        for (int i = 0; i < url.length(); i++) {
            char ch = url.charAt(i);
            // Rejects space, every character below it, DEL and backslash anywhere in the raw
            // string, before java.net.URI gets to interpret them.
            if (Intrinsics.compare(ch, 32) <= 0 || ch == 127 || ch == '\\') {
                return null;
            }
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            return null;
        }
        if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.isOpaque() || uri.getRawUserInfo() != null || (uri.getPort() != -1 && uri.getPort() != 443)) {
            return null;
        }
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        String lowerCaseHost = host.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCaseHost, "toLowerCase(...)");
        if (!ALLOWED_HOSTS.contains(lowerCaseHost)) {
            return null;
        }
        StringBuilder sb = new StringBuilder("https://");
        sb.append(lowerCaseHost);
        String rawPath = uri.getRawPath();
        if (rawPath == null) {
            rawPath = "";
        }
        if (rawPath.length() > 0 && !StringUtils.startsWith(rawPath, "/")) {
            return null;
        }
        if (rawPath.length() == 0) {
            rawPath = "/";
        }
        sb.append(rawPath);
        String rawQuery = uri.getRawQuery();
        // Query and fragment are copied in their raw, still-encoded form so that no re-encoding
        // changes their meaning.
        if (rawQuery != null) {
            sb.append('?');
            sb.append(rawQuery);
        }
        String rawFragment = uri.getRawFragment();
        if (rawFragment != null) {
            sb.append('#');
            sb.append(rawFragment);
        }
        return sb.toString();
    }
}
