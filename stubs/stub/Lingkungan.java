// Pemasangan tiruan untuk perintah mulai dan tes: arahkan alamat API dan situs aplikasi ke server tiruan,
// pasang tiruan WebView dan AndroidKeyStore, dan baca baris log event aplikasi (ukur/*.jsonl).
package stub;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.bridge.DeviceId;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Lingkungan {
    private Lingkungan() {}

    /** server boleh null (tanpa server); mayorChrome null berarti tidak ada WebView. */
    public static void pasang(ServerApiTiruan server, Integer mayorChrome) throws Exception {
        if (server != null) {
            DeviceId.baseUrl = server.alamat();
            DeviceId.siteUrl = server.alamat() + "/";
        }
        KeyStoreTiruan.pasang();
        WebViewTiruan.pasang(mayorChrome);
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
