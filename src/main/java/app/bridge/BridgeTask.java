package app.bridge;

import androidx.webkit.JavaScriptReplyProxy;

import org.json.JSONObject;

/** Runnable untuk Handler.post: meneruskan panggilan JsBridge ke thread utama. */
public final class BridgeTask implements Runnable {
    /**
     * 0 dispatches eventName with a JSONObject payload. Any other value posts eventName as reply
     * text through the payload, which is cast to JavaScriptReplyProxy.
     */
    public final int kind;
    public final JsBridge bridge;
    public final Object payload;
    public final String eventName;

    public BridgeTask(JsBridge bridge, String ev, JSONObject payload) {
        this.kind = 0;
        this.bridge = bridge;
        this.eventName = ev;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                bridge.dispatchEvent(this.eventName, (JSONObject) this.payload);
                return;
            default:
                bridge.postReply((JavaScriptReplyProxy) this.payload, this.eventName);
                return;
        }
    }

    public BridgeTask(JsBridge bridge, JavaScriptReplyProxy replyProxy, String reply) {
        this.kind = 1;
        this.bridge = bridge;
        this.payload = replyProxy;
        this.eventName = reply;
    }
}
