/*
 * Adapts four unrelated one-argument actions to Function1, chosen by kind. Kind 0 ignores its
 * non-null argument and returns the ConstantProvider's value. Kind 1 turns a BridgeResult
 * heartbeat into a JSON payload, sends it to the live callback and logs it, updates the
 * LayananLive pause state and notification, and stops the service when the session is gone. Kind 2
 * renders one collection element, and any other kind completes a CompletableDeferred. Every
 * throwable raised inside, checked or not, propagates from invoke unwrapped.
 */
package sequence;

import kotlin.collections.AbstractCollection;

import com.pelronex.app.LayananLive;

import kotlin.Unit;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.bridge.BridgeResult;
import app.bridge.ConstantProvider;
import app.bridge.DeviceId;
import app.bridge.ErrorResult;
import app.bridge.EventLogger;
import app.bridge.KabarManager;
import app.bridge.LiveInfo;
import app.bridge.NoSessionResult;
import app.bridge.OkResult;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

import kotlinx.coroutines.CompletableDeferred;

import app.util.FunctionAdapter;

public final class StatusCallback implements Function1 {

    public final Object receiver;
    public final int kind;

    /**
     * The receiver's type must fit kind: ConstantProvider for 0, LayananLive for 1,
     * AbstractCollection for 2, and CompletableDeferred for any other value; a mismatch fails its
     * cast in invoke.
     */
    public StatusCallback(int kind, Object receiver) {
        this.kind = kind;
        this.receiver = receiver;
    }

    public StatusCallback(CompletableDeferred completable) {
        this.kind = 3;
        this.receiver = completable;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    Intrinsics.checkNotNullParameter(obj, "it");
                    return ((ConstantProvider) this.receiver).invoke();
                case 1:
                    LayananLive layananLive = (LayananLive) this.receiver;
                    BridgeResult bridgeResult = (BridgeResult) obj;
                    // Read once at the start; later it gates the notification refresh, so notify
                    // is only called while the service is marked running.
                    boolean running = LayananLive.isRunning;
                    Intrinsics.checkNotNullParameter(bridgeResult, "h");
                    JSONObject payload;
                    // The payload mirrors the result variant: ok with status, visibility and delay
                    // for OkResult, and ok false with an error code otherwise.
                    if (bridgeResult instanceof OkResult) {
                        OkResult okResult = (OkResult) bridgeResult;
                        payload = new JSONObject().put("ok", true).put("status", okResult.status).put("terlihat", okResult.visible).put("tunda", okResult.delayMs);
                    } else if (bridgeResult instanceof ErrorResult) {
                        payload = new JSONObject().put("ok", false).put("kode", ((ErrorResult) bridgeResult).code);
                    } else {
                        if (!bridgeResult.equals(NoSessionResult.INSTANCE)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        payload = new JSONObject().put("ok", false).put("kode", "sesi_tidak_ada");
                    }
                    Intrinsics.checkNotNullExpressionValue(payload, "put(...)");
                    // With no callback registered, the payload is still logged below.
                    FunctionAdapter liveCallback = DeviceId.liveCallback;
                    if (liveCallback != null) {
                        liveCallback.invoke("detak", payload);
                    }
                    // The logged copy also carries the HTTP details
                    JSONObject logged = new JSONObject(payload.toString());
                    if (bridgeResult instanceof OkResult) {
                        OkResult okResult = (OkResult) bridgeResult;
                        logged.put("http", okResult.httpStatus).put("putar", okResult.rotate);
                    } else if (bridgeResult instanceof ErrorResult) {
                        logged.put("http", ((ErrorResult) bridgeResult).httpStatus);
                    } else if (!bridgeResult.equals(NoSessionResult.INSTANCE)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    EventLogger.logNative("detak", logged);
                    if (bridgeResult instanceof OkResult) {
                        // Any positive delay counts as paused; for example, delayMs going from 0
                        // to 5000 flips paused to true and rebuilds the notification, while going
                        // from 5000 to 3000 changes nothing.
                        boolean paused = ((OkResult) bridgeResult).delayMs > 0;
                        if (paused != layananLive.paused) {
                            layananLive.paused = paused;
                            if (running && KabarManager.canPostNotifications(layananLive)) {
                                try {
                                    // A SecurityException from posting is swallowed, so the rest
                                    // of the heartbeat handling, including the stop check, still
                                    // runs.
                                    NotificationManagerCompat.from(layananLive).notify(LayananLive.NOTIF_ID, layananLive.buildNotification());
                                } catch (SecurityException ignored) {
                                }
                            }
                        }
                    }
                    // A missing session, or an ErrorResult with this code, stops the service. The
                    // shared live session is cleared only when it is the session this service runs.
                    if (bridgeResult.equals(NoSessionResult.INSTANCE) || (bridgeResult instanceof ErrorResult) && ((ErrorResult) bridgeResult).code.equals("sesi_tidak_ada")) {
                        LiveInfo liveInfo = DeviceId.liveSession;
                        // When no shared session exists, the comparison is null against the
                        // service's id, and clearing the field then changes nothing.
                        if (Intrinsics.areEqual(liveInfo == null ? null : liveInfo.sessionId, layananLive.currentSessionId)) {
                            DeviceId.liveSession = null;
                        }
                        layananLive.stopLive("sesi_tidak_ada");
                    }
                    return Unit.INSTANCE;
                case 2:
                    // Used when rendering collection elements, so a collection that holds itself
                    // prints a marker instead of recursing.
                    return obj == ((AbstractCollection) this.receiver) ? "(this Collection)" : String.valueOf(obj);
                default:
                    // Completes with null; calling complete on a deferred that has already
                    // completed has no effect.
                    CompletableDeferred completable = (CompletableDeferred) this.receiver;
                    completable.complete(null);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lets checked exceptions such as JSONException pass through invoke unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
