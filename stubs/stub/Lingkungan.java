// Pemasangan tiruan untuk perintah mulai dan tes: arahkan alamat API dan situs aplikasi ke server tiruan,
// pasang tiruan WebView dan AndroidKeyStore, dan baca baris log event aplikasi (ukur/*.jsonl).
package stub;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.bridge.DeviceId;
import app.bridge.EventLogger;
import app.bridge.TokenManager;

import com.pelronex.app.LayananLive;
import com.pelronex.app.MainActivity;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

public final class Lingkungan {
    private Lingkungan() {}

    /** server boleh null (tanpa server); mayorChrome null berarti tidak ada WebView. */
    public static void pasang(ServerApiTiruan server, Integer mayorChrome) throws Exception {
        if (server != null) {
            DeviceId.baseUrl = server.alamat();
            DeviceId.siteUrl = server.alamat() + "/";
        }
        // Statik proses yang tersisa dari tes lain (sandbox dipakai bersama): tanpa sesi live.
        if (layanan != null) layanan.destroy();
        layanan = null;
        DeviceId.liveSession = null;
        // Tiap tes punya aplikasi (dan folder) baru; penulis log statis ikut yang baru.
        EventLogger.logWriter = null;
        KeyStoreTiruan.pasang();
        // Perangkat nyata selalu punya ANDROID_ID (sumber sidik); Robolectric tidak mengisinya.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d846");
        WebViewTiruan.pasang(mayorChrome);
        // TokenManager bersama terikat ke Application tes sebelumnya (sandbox dipakai bersama): dibuat ulang.
        TokenManager.Companion.setInstance(null);
    }

    /** Pasang tiruan lalu jalankan MainActivity seperti aplikasi dimulai (create, start, resume). */
    public static ActivityController<MainActivity> mulai(ServerApiTiruan server, Integer mayorChrome) throws Exception {
        pasang(server, mayorChrome);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        putar(50);
        return c;
    }

    /** Kirim pesan halaman lalu tunggu (paling lama 15 dtk) balasan dengan id yang sama; null bila tak ada. */
    public static JSONObject kirim(String pesan) throws Throwable {
        int sebelum = WebViewTiruan.balasan.size();
        WebViewTiruan.kirim(pesan);
        for (int i = 0; i < 750; i++) {
            List<String> semua = new ArrayList<>(WebViewTiruan.balasan);
            for (int j = sebelum; j < semua.size(); j++) {
                JSONObject o = new JSONObject(semua.get(j));
                if (!o.has("ev") && pesan.startsWith("{\"id\":" + o.opt("id") + ",")) return o;
            }
            putar(20);
        }
        return null;
    }

    /** Event ke halaman dengan nama itu yang sudah terkirim, berurutan. */
    public static List<JSONObject> event(String nama) throws Exception {
        List<JSONObject> hasil = new ArrayList<>();
        for (String b : new ArrayList<>(WebViewTiruan.balasan)) {
            JSONObject o = new JSONObject(b);
            if (nama.equals(o.optString("ev", null))) hasil.add(o.getJSONObject("d"));
        }
        return hasil;
    }

    /** Semua baris log event yang sudah tertulis, berkas lama dulu. */
    public static List<String> barisLog(Context context) throws Exception {
        List<String> hasil = new ArrayList<>();
        File[] berkas = new File(context.getExternalFilesDir(null), "ukur").listFiles();
        if (berkas == null) return hasil;
        Arrays.sort(berkas);
        for (File f : berkas) hasil.addAll(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
        return hasil;
    }

    /** Putar looper utama sambil membiarkan waktu berjalan: jam Robolectric maju seiring waktu nyata. */
    public static void putar(long ms) throws InterruptedException {
        for (long sisa = ms; sisa > 0; sisa -= 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        layani();
    }

    /** Service LayananLive yang sedang hidup (dibuat oleh layani), atau null. */
    public static ServiceController<LayananLive> layanan;
    private static int startId;

    /**
     * Peran sistem untuk startForegroundService aplikasi: service dibuat sekali lalu tiap permintaan
     * sampai ke onStartCommand; service yang memanggil stopSelf dihancurkan (onDestroy).
     */
    public static void layani() {
        Application app = RuntimeEnvironment.getApplication();
        if (layanan != null && layanan.get().getApplication() != app) layanan = null;
        while (true) {
            if (layanan != null && shadowOf(layanan.get()).isStoppedBySelf()) {
                layanan.destroy();
                layanan = null;
            }
            Intent i = shadowOf(app).getNextStartedService();
            if (i == null) return;
            // Services start only when this method runs, not when startForegroundService is
            // called; start flags are always 0, and nothing checks that the service calls
            // startForeground in time, as Android does.
            if (layanan == null) layanan = Robolectric.buildService(LayananLive.class, i).create();
            layanan.withIntent(i).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static WebView cariWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = cariWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
