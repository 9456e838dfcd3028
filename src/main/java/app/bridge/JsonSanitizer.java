/*
 * Produces cleaned copies of JSON values. Objects lose keys that look like credentials. Strings
 * that look like addresses, tokens or 64-digit hex keys are dropped, URL-like strings lose their
 * fragment and sensitive query parameters, and long strings are cut. sanitizeValue and
 * sanitizeObject call each other recursively, each level adding one to depth, and any value that
 * comes back null is left out of its parent.
 */
package app.bridge;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Membersihkan nilai JSON dari kunci dan teks yang tampak sensitif. */
public abstract class JsonSanitizer {
    /**
     * Strings longer than this keep their first 2000 characters plus an ellipsis, 2001 characters
     * in all.
     */
    private static final int MAX_PEMBERSIHAN_LEBAR = 2000;
    /**
     * A container reached at a depth above this is dropped whole; starting at depth 0, the first
     * object dropped is one nested nine levels down.
     */
    private static final int MAX_PEMBERSIHAN_DALAM = 8;
    /**
     * A key whose lower-cased form equals one of these exactly is removed along with its value.
     */
    public static final Set<String> SENSITIVE_KEYS = SetsKt.setOf(new String[]{"token", "akses", "access", "refresh", "tiket", "t", "email", "kode", "code", "sandi", "sidik"});
    /**
     * A key that contains any of these as a substring is also removed, so refreshToken
     * (lower-cased refreshtoken) goes even though it is not listed above.
     */
    public static final List<String> sensitiveKeyParts = CollectionsKt.listOf(new String[]{"token", "refresh", "sandi", "password"});
    public static final Set<String> sensitiveQueryParams = SetsKt.setOf(new String[]{"t", "token", "tiket", "akses", "access", "refresh", "kode", "code", "sidik"});
    public static final Regex tokenPrefixPattern = new Regex("^(a1|g1)\\.");
    public static final Regex hexKeyPattern = new Regex("^[0-9a-fA-F]{64}$");
    public static final Regex embeddedTokenPattern = new Regex("(^|[^A-Za-z0-9])(a1|g1)\\.[A-Za-z0-9_-]{6,}");
    public static final Regex hexHashPattern = new Regex("(^|[^0-9a-fA-F])[0-9a-fA-F]{64}($|[^0-9a-fA-F])");
    public static final Regex urlPattern = new Regex("^[A-Za-z][A-Za-z0-9+.-]*://");

    /**
     * @return salinan bersih dari nilai, atau null bila nilai dibuang
     */
    public static Object sanitizeValue(int depth, Object value) {
        if (value == null) {
            return null;
        }
        if (value.equals(JSONObject.NULL)) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject) {
            if (depth > MAX_PEMBERSIHAN_DALAM) {
                return null;
            }
            return sanitizeObject((JSONObject) value, depth);
        }
        if (value instanceof JSONArray) {
            if (depth > MAX_PEMBERSIHAN_DALAM) {
                return null;
            }
            JSONArray result = new JSONArray();
            JSONArray sourceArr = (JSONArray) value;
            int length = sourceArr.length();
            for (int index = 0; index < length; index++) {
                // Dropped items are skipped rather than replaced, so later elements shift to lower
                // indexes.
                Object item = sanitizeValue(depth + 1, sourceArr.opt(index));
                if (item != null) {
                    result.put(item);
                }
            }
            return result;
        }
        if (value instanceof String) {
            String text = (String) value;
            // This check runs on the whole string before any URL handling, so a URL with an @
            // anywhere, even in its query, is dropped outright.
            if (StringsKt.contains(text, '@', false) || tokenPrefixPattern.containsMatchIn(text) || hexKeyPattern.matches(text)) {
                return null;
            }
            // Text that starts with a scheme and ://, or with / or ?, is handled as a URL. For
            // example, /p?t=abc&x=1#f loses #f, then t=abc, giving /p?x=1, and /p?token=z becomes
            // plain /p.
            if (urlPattern.containsMatchIn(text) || StringsKt.startsWith(text, "/", false) || StringsKt.startsWith(text, "?", false)) {
                // Buang fragmen dan parameter kueri yang sensitif.
                text = StringsKt.substringBefore(text, '#', text);
                int qIndex = text.indexOf('?');
                if (qIndex >= 0) {
                    String base = text.substring(0, qIndex);
                    String query = text.substring(qIndex + 1);
                    Iterable params = StringsKt.split(query, new char[]{'&'}, false, 0);
                    ArrayList aman = new ArrayList();
                    for (Object obj : params) {
                        String param = (String) obj;
                        if (param.length() > 0) {
                            // Parameter names compare case-insensitively, and a parameter without
                            // = is judged by its whole text.
                            String key = StringsKt.substringBefore(param, '=', param).toLowerCase(Locale.ROOT);
                            if (!sensitiveQueryParams.contains(key)) {
                                aman.add(obj);
                            }
                        }
                    }
                    text = aman.isEmpty() ? base : base + "?" + String.join("&", aman);
                }
            }
            // This runs after query filtering, so a token or hash that sat only in a removed
            // parameter no longer drops the string.
            if (embeddedTokenPattern.containsMatchIn(text) || hexHashPattern.containsMatchIn(text)) {
                return null;
            }
            if (text.length() > MAX_PEMBERSIHAN_LEBAR) {
                String potong = text.substring(0, MAX_PEMBERSIHAN_LEBAR);
                return potong + "…";
            }
            return text;
        }
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            // Infinite doubles and floats are dropped, and so is NaN, because Math.abs(NaN) <=
            // MAX_VALUE is false.
            if (!(value instanceof Double) || Math.abs(((Number) value).doubleValue()) <= Double.MAX_VALUE) {
                if (!(value instanceof Float) || Math.abs(((Number) value).floatValue()) <= Float.MAX_VALUE) {
                    return (Number) value;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    public static JSONObject sanitizeObject(JSONObject object, int depth) {
        try {
            JSONObject aman = new JSONObject();
            Iterator<String> keys = object.keys();
            nextKey:
            while (keys.hasNext()) {
                String key = keys.next();
                String lower = key.toLowerCase(Locale.ROOT);
                if (SENSITIVE_KEYS.contains(lower)) {
                    continue;
                }
                for (String part : sensitiveKeyParts) {
                    if (StringsKt.contains(lower, part, false)) {
                        continue nextKey;
                    }
                }
                // Children are cleaned one level deeper, and a key whose value comes back null is
                // left out rather than stored.
                Object safe = sanitizeValue(depth + 1, object.opt(key));
                if (safe != null) {
                    aman.put(key, safe);
                }
            }
            return aman;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Melempar ulang pengecualian terperiksa tanpa deklarasi throws.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
