/*
 * A single zero-argument supplier whose kind picks one of three jobs. Kind 0 returns the device id
 * for a LayananLive. Kind 1 returns a version string and number pair from an AppUpdater's built-in
 * payload. Any other kind reads the dg-ui/tampilan.json asset through the AssetManager held in a
 * ThemeStore and returns it as a JSON object. The payload must match the type that its kind casts
 * it to.
 */
package app.bridge;

import android.content.res.AssetManager;

import com.pelronex.app.LayananLive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.Pair;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

import theme.store.ThemeStore;

public final class NumberSupplier implements Function0 {
    /**
     * Decides both the job and the cast applied to payload; any value other than 0 or 1 means the
     * asset-loading branch.
     */
    public final int kind;

    public final Object payload;

    public NumberSupplier(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                LayananLive layananLive = (LayananLive) this.payload;
                return DeviceId.getDeviceId(layananLive);
            case 1:
                AppUpdater appUpdater = (AppUpdater) this.payload;
                // ambilBawaan is invoked on every call. A null result, or a "versi" that is
                // missing or not a String, leaves versi as the empty string used in the fallback
                // pair.
                JSONObject bawaan = (JSONObject) appUpdater.ambilBawaan.invoke();
                Object opt = bawaan != null ? bawaan.opt("versi") : null;
                String versi = opt instanceof String ? (String) opt : null;
                if (versi == null) {
                    versi = "";
                }
                long fallback = 0;
                // The version and number come from the signed payload.
                // If parsing throws BridgeException, the code falls back to 0 and the version
                // string is still returned, so a caller always gets a pair.
                try {
                    DisplayUpdate update = UpdateVerifier.parseDisplayUpdate(bawaan, appUpdater.keys);
                    return new Pair(update.version, Long.valueOf(update.number));
                } catch (BridgeException ignored) {
                    return new Pair(versi, Long.valueOf(fallback));
                }
            default:
                JSONObject tampilan = null;
                ThemeStore themeStore = (ThemeStore) this.payload;
                try {
                    InputStream input = ((AssetManager) themeStore.first).open("dg-ui/tampilan.json");
                    JSONObject parsed;
                    try {
                        Intrinsics.checkNotNull(input);
                        // available() only gives a starting capacity, raised to at least the
                        // default buffer size. The output stream grows as copyTo writes.
                        int available = input.available();
                        if (available < ConstantsKt.DEFAULT_BUFFER_SIZE) {
                            available = ConstantsKt.DEFAULT_BUFFER_SIZE;
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(available);
                        ByteStreamsKt.copyTo(input, byteArrayOutputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                        parsed = new JSONObject(new String(byteArray, Charsets.UTF_8));
                    } catch (Throwable failure) {
                        try {
                            throw failure;
                        } catch (Throwable rethrown) {
                            CloseableKt.closeFinally(input, failure);
                            throw rethrown;
                        }
                    }
                    // On success the stream is closed here, before parsed is kept.
                    input.close();
                    tampilan = parsed;
                } catch (Exception ignored) {
                }
                // Null when the asset is missing, unreadable, or not a JSON object.
                return tampilan;
        }
    }
}
