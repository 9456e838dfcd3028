/*
 * Helpers for serving local web content. There is a table of file extensions to MIME types,
 * per-file cache headers, conversion of a request path into a relative file path, and extraction
 * of a URL origin. sanitizePath percent-decodes strictly as UTF-8 first. It then rejects anything
 * that could step outside the content root, such as "..", backslashes, colons, control characters
 * or leftover "%" signs, and rebuilds the path from its non-empty segments. originOf lower-cases
 * the scheme and host and drops default ports, so origins can be compared as plain strings.
 */
package app.bridge;

import app.util.Charsets;
import kotlin.text.StringsKt;
import app.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class HttpUtils {

    /**
     * Maps a bare lower-case extension, with no dot, to its MIME type. It is declared as Object,
     * so callers must cast it to a Map before looking anything up.
     */
    public static final Object MIME_TYPES;

    static {
        // Sized for the 33 pairs below. toMap fills this LinkedHashMap, so the listed order is
        // kept.
        LinkedHashMap<String, String> mimeTypes = new LinkedHashMap<>(MapsKt.mapCapacity(33));
        MapsKt.toMap(new Pair[]{
                new Pair("html", "text/html"),
                new Pair("js", "text/javascript"),
                new Pair("mjs", "text/javascript"),
                new Pair("css", "text/css"),
                new Pair("json", "application/json"),
                new Pair("svg", "image/svg+xml"),
                new Pair("png", "image/png"),
                new Pair("jpg", "image/jpeg"),
                new Pair("jpeg", "image/jpeg"),
                new Pair("webp", "image/webp"),
                new Pair("gif", "image/gif"),
                new Pair("ico", "image/x-icon"),
                new Pair("avif", "image/avif"),
                new Pair("woff", "font/woff"),
                new Pair("woff2", "font/woff2"),
                new Pair("ttf", "font/ttf"),
                new Pair("otf", "font/otf"),
                new Pair("mp3", "audio/mpeg"),
                new Pair("ogg", "audio/ogg"),
                new Pair("wav", "audio/wav"),
                new Pair("m4a", "audio/mp4"),
                new Pair("mp4", "video/mp4"),
                new Pair("webm", "video/webm"),
                new Pair("glb", "model/gltf-binary"),
                new Pair("gltf", "model/gltf+json"),
                new Pair("bin", "application/octet-stream"),
                new Pair("hdr", "image/vnd.radiance"),
                new Pair("ktx2", "image/ktx2"),
                new Pair("wasm", "application/wasm"),
                new Pair("txt", "text/plain"),
                new Pair("xml", "application/xml"),
                new Pair("webmanifest", "application/manifest+json"),
                new Pair("map", "application/json")
        }, mimeTypes);
        MIME_TYPES = mimeTypes;
    }

    // HTML pages and the layout file are never stored; other assets must be revalidated.
    public static LinkedHashMap cacheHeaders(String host, String path) {
        // Sends back a single cache-control header, decided by the last path segment.
        // "/index.html" and "/x/tampilan.json" get no-store, and "/img/a.png" gets no-cache. A
        // null path also gets no-store.
        String fileName;
        String cacheControl;
        if (path != null) {
            // If the path has no slash, substringAfterLast returns the whole path as the file
            // name.
            fileName = StringsKt.substringAfterLast(path, '/', path);
        } else {
            fileName = null;
        }
        if (fileName != null && !fileName.endsWith(".html") && !fileName.equals("tampilan.json")) {
            cacheControl = "no-cache";
        } else {
            cacheControl = "no-store";
        }
        LinkedHashMap<String, String> headers = new java.util.LinkedHashMap<>(MapsKt.mapCapacity(1));
        MapsKt.putAll(headers, new Pair[]{new Pair("cache-control", cacheControl)});
        // Only this exact host gets a wildcard CORS header. Every other host gets cache-control
        // alone.
        if (host.equals("arcade.studio.example")) {
            headers.put("access-control-allow-origin", "*");
        }
        return headers;
    }

    // Percent-decodes an absolute request path and returns it as a relative path,
    // or null when it is malformed or could escape the content root.
    public static String sanitizePath(String path, String fallback) {
        String decoded;
        if (path == null) {
            path = "";
        }
        // An empty, null or "/" path yields the caller's fallback unchanged, and the fallback may
        // itself be null.
        if (path.length() == 0 || path.equals("/")) {
            return fallback;
        }
        // The path must be absolute with a single leading slash. "//x" is refused so it can't be
        // read as a host.
        if (!StringUtils.startsWith(path, "/") || StringUtils.startsWith(path, "//")) {
            return null;
        }
        // Decoding writes raw bytes into a buffer and then decodes them strictly as UTF-8, so
        // multi-byte escapes like "%C3%A9" join into one character. Malformed sequences make the
        // result null.
        if (path.indexOf('%') >= 0) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(path.length());
            int index = 0;
            while (true) {
                if (index >= path.length()) {
                    try {
                        CharsetDecoder decoder = Charsets.UTF_8.newDecoder();
                        decoded = decoder.onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(byteArrayOutputStream.toByteArray())).toString();
                        break;
                    } catch (CharacterCodingException e) {
                        decoded = null;
                        break;
                    }
                } else if (path.charAt(index) != '%') {
                    // Copies the literal run up to the next '%' (or to the end) as UTF-8 bytes and
                    // jumps straight to that position.
                    int end = path.indexOf('%', index);
                    if (end < 0) {
                        end = path.length();
                    }
                    String substring = path.substring(index, end);
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                    try {
                        byteArrayOutputStream.write(substring.getBytes(Charsets.UTF_8));
                    } catch (IOException e) {
                        // ByteArrayOutputStream.write(byte[]) is declared to throw IOException.
                        // Any such exception is rethrown unchecked so this method need not declare
                        // it.
                        throw sneakyThrow(e);
                    }
                    index = end;
                } else if (index + 2 >= path.length()) {
                    decoded = null;
                    break;
                } else {
                    // Both characters must be hex digits. "%2F" gives 2 * 16 + 15 = 47, which is
                    // '/'.
                    int high = Character.digit(path.charAt(index + 1), 16);
                    int low = Character.digit(path.charAt(index + 2), 16);
                    if (high < 0 || low < 0) {
                        decoded = null;
                        break;
                    }
                    byteArrayOutputStream.write((high * 16) + low);
                    index += 3;
                }
            }
            path = decoded;
        }
        // These checks run on the decoded text, so encoded tricks are caught too. "%2e%2e" becomes
        // ".." and "%25" leaves a "%", and both are rejected. A trailing slash, meaning a
        // directory request, is also refused.
        if (path == null || path.contains("%") || path.contains("..") || path.contains("\\") || path.contains(":") || StringUtils.startsWith(path, "//") || path.endsWith("/")) {
            return null;
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // Control characters below space and DEL are refused, including any produced by
            // decoding.
            if (Intrinsics.compare(c, 32) < 0 || c == 127) {
                return null;
            }
        }
        // Splitting on '/' and dropping empty segments removes the leading slash and collapses
        // inner doubles, so "/a//b" becomes "a/b".
        Iterable segments = StringsKt.split(path, new char[]{'/'}, false, 0);
        ArrayList segmentList = new ArrayList();
        for (Object segment : segments) {
            if (((String) segment).length() > 0) {
                segmentList.add(segment);
            }
        }
        // The path is refused if no non-empty segment remains.
        if (segmentList.isEmpty()) {
            return null;
        }
        // A lone "." segment is refused, so "/a/./b" returns null rather than being normalized.
        if (!segmentList.isEmpty()) {
            Iterator it = segmentList.iterator();
            while (it.hasNext()) {
                if (Intrinsics.areEqual((String) it.next(), ".")) {
                    return null;
                }
            }
        }
        // Segments are rejoined with single slashes, so "/assets/app.js" returns "assets/app.js".
        return String.join("/", segmentList);
    }

    public static String originOf(String url) {
        if (url != null && url.length() != 0) {
            URI uri;
            try {
                uri = new URI(url);
            } catch (Exception e) {
                return null;
            }
            String scheme = uri.getScheme();
            if (scheme != null) {
                Locale locale = Locale.ROOT;
                String normalizedScheme = scheme.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(normalizedScheme, "toLowerCase(...)");
                if (normalizedScheme.equals("https") || normalizedScheme.equals("http")) {
                    String host = uri.getHost();
                    if (host != null) {
                        String normalizedHost = host.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(normalizedHost, "toLowerCase(...)");
                        if (normalizedHost.length() <= 0) {
                            normalizedHost = null;
                        }
                        if (normalizedHost != null && uri.getRawUserInfo() == null) {
                            int port = uri.getPort();
                            int defaultPort = normalizedScheme.equals("https") ? 443 : 80;
                            if (port != -1 && port != defaultPort) {
                                return normalizedScheme + "://" + normalizedHost + ":" + port;
                            }
                            return normalizedScheme + "://" + normalizedHost;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Throws any Throwable without requiring a throws clause at the call site. The
     * RuntimeException return type only lets callers write "throw sneakyThrow(e)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
