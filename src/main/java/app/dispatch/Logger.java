package app.dispatch;

import app.bridge.EventLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Native event sink passed as a (key, data) function, for example to JsBridge and AppUpdater.
 * Every event goes to the native event log.
 */
public final class Logger implements Function2<String, JSONObject, Unit> {
    /**
     * Who created the logger (the activity, or a number naming the caller). It does not change
     * where events go.
     */
    public final Object owner;

    public Logger(Object owner) {
        this.owner = owner;
    }

    @Override
    public Unit invoke(String key, JSONObject data) {
        EventLogger.logNative(key, data);
        return Unit.INSTANCE;
    }
}
