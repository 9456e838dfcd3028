package app.bridge;

import org.json.JSONObject;

public final class JsonPayload {
    public final int status;
    public final byte[] body;

    public JsonPayload(int i, byte[] bArr) {
        this.status = i;
        this.body = bArr;
    }

    /**
     * Returns null when body is not a JSON object or fails to parse. status is not consulted.
     */
    public final JSONObject json() {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(new String(this.body, b1.a_2.a));
        } catch (Exception unused) {
            jSONObject = null;
        }
        return jSONObject;
    }
}
