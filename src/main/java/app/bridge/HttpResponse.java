/*
 * Holds one HTTP reply as a raw status and body bytes. json decodes the bytes as UTF-8 only when
 * called, and it parses again on every call.
 */
package app.bridge;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class HttpResponse {
    public final int status;
    public final byte[] body;

    public HttpResponse(int status, byte[] body) {
        this.status = status;
        this.body = body;
    }

    /**
     * Returns null when body is not a JSON object or fails to parse. status is not consulted.
     */
    public final JSONObject json() {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(new String(this.body, StandardCharsets.UTF_8));
        } catch (Exception unused) {
            jSONObject = null;
        }
        return jSONObject;
    }
}
