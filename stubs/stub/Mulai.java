// Perintah mulai (lihat README): menjalankan MainActivity di Robolectric lewat siklus hidupnya dengan tiruan
// WebView dan tiruan server API, lalu memainkan halaman: membaca pesan halaman dari berkas (satu per baris),
// mengirim tiap baris ke dgPonsel, dan mencetak balasan, event ke halaman, serta baris log aplikasi.
// Baris JSON dengan kunci "tiruan" adalah perintah untuk tiruan, bukan pesan halaman:
//   {"tiruan":"masuk"}                  masuk di server tiruan; $refresh dan $access di baris berikutnya diganti
//   {"tiruan":"bukaSesi","sesi":"s1"}   buka sesi live di server tiruan; $detak diganti URL detaknya
//   {"tiruan":"akhiriSesi","sesi":"s1"} akhiri sesi itu (detak berikutnya 404)
//   {"tiruan":"data","jalur":"/v1/...","isi":{...}}  isi jawaban GET server tiruan
//   {"tiruan":"tunggu","ms":1500}       biarkan waktu berjalan (looper utama tetap diputar)
//   {"tiruan":"latar"}                  aplikasi ke latar belakang lalu kembali ke depan
//   {"tiruan":"izinkan","izin":"android.permission.POST_NOTIFICATIONS"}  pengguna mengizinkan izin itu
//   {"tiruan":"izin","jawab":"beri"}    pengguna menjawab dialog izin berikutnya: beri, tolak, atau tolakTetap
//   {"tiruan":"situs","folder":"stubs/situs-asing"}  layani berkas situs (app/...) dari folder itu
//   {"tiruan":"mulaiUlang"}             tutup aktivitas lalu mulai lagi seperti aplikasi dibuka ulang
//   {"tiruan":"muat","url":"https://...","metode":"GET"}  minta URL ke WebViewClient aplikasi seperti renderer
package stub;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.pelronex.app.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Mulai {
    private ActivityController<MainActivity> aktivitas;
    private int sudahDicetak;
    private final List<String> logSudah = new ArrayList<>();
    private final List<String> notifSudah = new ArrayList<>();
    private String jawabIzin;
    private ShadowActivity.PermissionsRequest izinDijawab;

    @Test
    public void jalankan() throws Throwable {
        String berkas = System.getProperty("halaman", "stubs/halaman-contoh.jsonl");
        ServerApiTiruan server = new ServerApiTiruan();
        System.out.println("server tiruan: " + server.alamat());
        aktivitas = Lingkungan.mulai(server, Integer.getInteger("chrome", 120));
        WebView wv = Lingkungan.cariWebView(aktivitas.get().getWindow().getDecorView());
        if (wv == null) {
            System.out.println("WebView tidak dibuat (panel galat tampil)");
        } else {
            System.out.println("muat " + shadowOf(wv).getLastLoadedUrl() + " -> status " + WebViewTiruan.muat(wv));
        }
        cetak();
        JSONObject masuk = null;
        String detak = "";
        for (String baris : Files.readAllLines(new File(berkas).toPath(), StandardCharsets.UTF_8)) {
            if (baris.isBlank()) continue;
            JSONObject perintah = null;
            try {
                perintah = new JSONObject(baris);
            } catch (Exception ignored) {
                // bukan JSON: dikirim apa adanya
            }
            String tiruan = perintah == null ? null : perintah.optString("tiruan", null);
            if (tiruan != null) {
                System.out.println("tiruan: " + baris);
                switch (tiruan) {
                    case "masuk": masuk = server.masuk(); break;
                    case "bukaSesi":
                        server.bukaSesi(perintah.getString("sesi"));
                        detak = server.alamat() + "/v1/sessions/" + perintah.getString("sesi") + "/detak";
                        break;
                    case "akhiriSesi": server.akhiriSesi(perintah.getString("sesi")); break;
                    case "data": server.data.put(perintah.getString("jalur"), perintah.get("isi").toString()); break;
                    case "tunggu": Lingkungan.putar(perintah.getLong("ms")); break;
                    case "latar": aktivitas.pause().stop(); Lingkungan.putar(100); aktivitas.start().resume(); break;
                    case "izinkan": shadowOf(aktivitas.get().getApplication()).grantPermissions(perintah.getString("izin")); break;
                    case "izin": jawabIzin = perintah.getString("jawab"); break;
                    case "situs": server.folderSitus = new File(perintah.getString("folder")); break;
                    case "mulaiUlang": aktivitas.pause().stop().destroy(); aktivitas = Robolectric.buildActivity(MainActivity.class).setup(); break;
                    case "muat": muat(perintah.getString("url"), perintah.optString("metode", "GET")); break;
                    default: System.out.println("perintah tiruan tidak dikenal: " + tiruan);
                }
            } else if (WebViewTiruan.pendengar == null) {
                System.out.println("halaman tidak dimuat, dilewati: " + baris);
            } else {
                if (masuk != null) {
                    baris = baris.replace("$refresh", masuk.getString("refresh")).replace("$access", masuk.getString("access"));
                }
                baris = baris.replace("$api", server.alamat()).replace("$detak", detak);
                System.out.println("halaman -> " + baris);
                int sebelum = WebViewTiruan.balasan.size();
                WebViewTiruan.kirim(baris);
                for (int i = 0; i < (perintah == null ? 100 : 750) && !adaBalasan(sebelum, perintah); i++) {
                    jawabDialogIzin();
                    Lingkungan.putar(20);
                }
            }
            Lingkungan.putar(50);
            cetak();
        }
        aktivitas.pause().stop().destroy();
        Lingkungan.putar(300);
        cetak();
        server.berhenti();
    }

    /** Peran pengguna di dialog izin sistem: jawab permintaan terakhir sesuai directive "izin". */
    private void jawabDialogIzin() {
        MainActivity a = aktivitas.get();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Each permission request object is answered at most once, and only after a "izin"
        // directive has been given; this loop answers it on its own, with no real user input.
        if (jawabIzin == null || r == null || r == izinDijawab) return;
        izinDijawab = r;
        boolean beri = jawabIzin.equals("beri");
        int[] hasil = new int[r.requestedPermissions.length];
        // Every permission in one request gets the same answer, whereas the real system dialog
        // asks about each one separately.
        Arrays.fill(hasil, beri ? 0 : -1);
        for (String izin : r.requestedPermissions) {
            if (beri) shadowOf(a.getApplication()).grantPermissions(izin);
            shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(izin, jawabIzin.equals("tolak"));
        }
        System.out.println("tiruan: dialog izin " + Arrays.toString(r.requestedPermissions) + " dijawab " + jawabIzin);
        Intent jawab = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", hasil);
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, -1, jawab);
    }

    private void muat(String url, String metode) {
        WebView wv = Lingkungan.cariWebView(aktivitas.get().getWindow().getDecorView());
        WebResourceResponse r = wv == null ? null : shadowOf(wv).getWebViewClient()
                .shouldInterceptRequest(wv, WebViewTiruan.permintaan(url, metode, false));
        System.out.println("muat " + metode + " " + url + " -> " + (wv == null ? "tidak ada WebView"
                : r == null ? "tidak dijawab aplikasi"
                : "status " + r.getStatusCode() + " " + r.getMimeType() + " " + r.getResponseHeaders()));
    }

    private static boolean adaBalasan(int sebelum, JSONObject pesan) {
        List<String> semua = new ArrayList<>(WebViewTiruan.balasan);
        for (int i = sebelum; i < semua.size(); i++) {
            if (!semua.get(i).startsWith("{\"ev\"")) {
                if (pesan == null || semua.get(i).contains("\"id\":" + pesan.opt("id") + ",")) return true;
            }
        }
        return false;
    }

    private void cetak() throws Exception {
        List<String> semua = new ArrayList<>(WebViewTiruan.balasan);
        for (; sudahDicetak < semua.size(); sudahDicetak++) System.out.println("halaman <- " + semua.get(sudahDicetak));
        NotificationManager nm = aktivitas.get().getSystemService(NotificationManager.class);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            String teks = "notif: #" + n.getId() + " [" + n.getNotification().getChannelId() + "] "
                    + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            if (!notifSudah.contains(teks)) {
                notifSudah.add(teks);
                System.out.println(teks);
            }
        }
        for (String baris : Lingkungan.barisLog(aktivitas.get())) {
            if (!logSudah.contains(baris)) {
                logSudah.add(baris);
                System.out.println("log: " + baris);
            }
        }
    }
}
