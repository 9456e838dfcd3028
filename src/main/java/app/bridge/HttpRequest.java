package app.bridge;

import java.util.Map;

// permintaan jejaring: metode, url, header, badan, batas waktu.
public final class HttpRequest {
    public final String method, url;
    /**
     * The map is stored by reference, not copied.
     */
    public final Map<String, String> headers;
    public final byte[] body;                   // null untuk GET
    /**
     * Both values are in milliseconds.
     */
    public final int connectTimeout, readTimeout; // batas waktu hubung/baca masing-masing

    public HttpRequest(String method, String url, Map<String, String> headers, byte[] body,
                       int connectTimeoutMs, int readTimeoutMs) {
        this.method = method; this.url = url; this.headers = headers; this.body = body;
        this.connectTimeout = connectTimeoutMs; this.readTimeout = readTimeoutMs;
    }

    /** GET tanpa badan, header kosong. */
    public HttpRequest(int connectTimeoutMs, String url, int readTimeoutMs) {
        this("GET", url, j0.p.a, null, connectTimeoutMs, readTimeoutMs);
    }
}
