package app.bridge;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

// Identitas perangkat (hash SHA-256 dari ANDROID_ID) serta status klien dan alamat API bersama.
public final class DeviceId {
    /**
     * Volatile, so every thread sees the latest assigned URL.
     */
    public static volatile String baseUrl = "https://api.appserver.example";
    /**
     * Alamat dasar situs (bukan API) untuk pembaruan tampilan `/app/hp/` dan APK `/app/rilis-apk.json`;
     * harus diakhiri '/' agar kedua turunan (trimEnd dan substringBeforeLast) memberi akar yang sama.
     */
    public static volatile String siteUrl = "https://studio.example/";
    public static volatile LiveInfo liveSession;
    public static volatile boolean foreground;
    public static volatile app.util.FunctionAdapter liveCallback;
    public static volatile String deviceId;       // disimpan di memori setelah dihitung pertama kali
    public static final DeviceId INSTANCE = new DeviceId();
    public static final app.metrics.EventWindow crashWindow = new app.metrics.EventWindow();
    public static final IoHttpClient httpClient = new IoHttpClient();

    /** true bila sesi live sedang berjalan. */
    public static boolean hasLiveSession() { return liveSession != null; }

    /** Hex SHA-256 dari "dg-perangkat:" + ANDROID_ID; string kosong bila ANDROID_ID tak tersedia. */
    public static String getDeviceId(Context context) {
        try {
            // Unsynchronized cache: concurrent first calls may each compute, but they produce the
            // same value.
            String id = deviceId;
            if (id == null) {
                Context applicationContext = context.getApplicationContext();
                String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), "android_id");
                // The empty result is cached too, so a missing ANDROID_ID is not retried for the
                // life of the process.
                id = "";
                if (androidId != null && androidId.length() != 0) {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] bytes = "dg-perangkat:".concat(androidId).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    byte[] hash = digest.digest(bytes);
                    StringBuilder builder = new StringBuilder();
                    for (byte b : hash) {
                        // The & 0xff stops sign extension. The 32 hash bytes give 64 lowercase hex
                        // characters.
                        builder.append(String.format("%02x", b & 0xff));
                    }
                    id = builder.toString();
                }
                deviceId = id;
            }
            return id;
        } catch (Throwable thrown) {
            // Lets the checked NoSuchAlgorithmException escape without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // melempar pengecualian terperiksa tanpa mendeklarasikannya
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
