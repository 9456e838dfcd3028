package app.bridge;

import java.util.Map;

// permintaan jejaring: metode, url, header, badan, batas waktu, batas ukuran.
public final class HttpRequest {
    public final String method, url;
    /**
     * The map is stored by reference, not copied.
     */
    public final Map<String, String> headers;
    public final byte[] body;                   // null untuk GET
    /**
     * timeoutMs is in milliseconds (used for both connect and read); maxBytes caps the response body.
     */
    public final int timeoutMs, maxBytes; // batas waktu hubung/baca, batas ukuran respons

    public HttpRequest(String method, String url, Map<String, String> headers, byte[] body,
                       int timeoutMs, int maxBytes) {
        this.method = method; this.url = url; this.headers = headers; this.body = body;
        this.timeoutMs = timeoutMs; this.maxBytes = maxBytes;
    }

    /** GET tanpa badan, header kosong. */
    public HttpRequest(int timeoutMs, String url, int maxBytes) {
        this("GET", url, kotlin.collections.MapsKt.emptyMap(), null, timeoutMs, maxBytes);
    }
}
