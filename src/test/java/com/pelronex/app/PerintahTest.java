package com.pelronex.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.WindowInsets;
import android.view.WindowManager;

import app.bridge.DeviceId;
import app.bridge.GameEvent;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import stub.Lingkungan;
import stub.ServerApiTiruan;
import stub.WebViewTiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Perintah info, layar, tautan/pengaturan/izin, papan klip, suara dan lab lewat dgPonsel.
@RunWith(RobolectricTestRunner.class)
public class PerintahTest {
    private static int nomor;
    private ServerApiTiruan server;
    private MainActivity a;

    @Before
    public void mulai() throws Exception {
        server = new ServerApiTiruan();
        DeviceId.deviceId = null;
        a = Lingkungan.mulai(server, 120).get();
    }

    @After
    public void berhenti() {
        server.berhenti();
    }

    private static String pesan(String p, String d) {
        return "{\"id\":" + (++nomor) + ",\"p\":\"" + p + "\",\"d\":" + d + "}";
    }

    private static JSONObject kirim(String p, String d) throws Throwable {
        return Lingkungan.kirim(pesan(p, d));
    }

    private static JSONObject hasil(String p, String d) throws Throwable {
        JSONObject r = kirim(p, d);
        assertTrue(r.toString(), r.getBoolean("ok"));
        return r.getJSONObject("hasil");
    }

    private static String galat(String p, String d) throws Throwable {
        return kirim(p, d).optString("galat");
    }

    /** Balasan untuk id itu yang sudah ada (tanpa menunggu), atau null. */
    private static JSONObject balasanAda(int id) throws Exception {
        for (String b : new ArrayList<>(WebViewTiruan.balasan)) {
            JSONObject o = new JSONObject(b);
            if (o.optInt("id", -1) == id) return o;
        }
        return null;
    }

    private static JSONObject tungguBalasan(int id) throws Exception {
        for (int i = 0; i < 750 && balasanAda(id) == null; i++) Lingkungan.putar(20);
        return balasanAda(id);
    }

    private void jawabIzin(boolean beri, boolean alasan) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (beri) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(r.requestedPermissions[0], alasan);
        // Jawaban dialog sistem datang lewat hasil aktivitas penanya izin, seperti di perangkat.
        Intent jawab = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{beri ? 0 : -1});
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, -1, jawab);
    }

    @Test
    public void j07AwalVersiSidikStatus() throws Throwable {
        JSONObject awal = hasil("awal", "{\"api\":\"" + server.alamat() + "/\"}");
        assertEquals(3021001, awal.getInt("versionCode"));
        Lingkungan.putar(50);
        for (String ev : new String[]{"inset", "layar", "latar"}) assertFalse(ev, Lingkungan.event(ev).isEmpty());
        JSONObject versi = hasil("versi", "{}");
        assertEquals(28, versi.getJSONArray("perintah").length());
        assertEquals("120.0.0.0", versi.getString("webview"));
        assertEquals("bawaan", versi.getJSONObject("tampilan").getString("sumber"));
        assertTrue(hasil("sidik", "{}").getString("sidik").matches("[0-9a-f]{64}"));
        // status berjalan di luar thread utama: tidak ada balasan sebelum looper utama diputar.
        WebViewTiruan.kirim(pesan("status", "{}"));
        assertNull(balasanAda(nomor));
        JSONObject status = tungguBalasan(nomor).getJSONObject("hasil");
        assertFalse(status.getBoolean("izinKamera"));
        assertTrue(status.getString("jaringan").matches("wifi|seluler|lain|tidak"));
    }

    @Test
    public void j07AwalApiLainDitolakDanGambarHilangTerbaru() throws Throwable {
        String api = DeviceId.baseUrl;
        assertEquals("api_ditolak", galat("awal", "{\"api\":\"https://api.lain.example\"}"));
        assertEquals(api, DeviceId.baseUrl);
        assertEquals("isi_salah", galat("awal", "{\"api\":5}"));
        Lingkungan.putar(50);
        // Walau api ditolak, keadaan layar tetap dikirim ulang.
        assertFalse(Lingkungan.event("latar").isEmpty());
        long now = SystemClock.elapsedRealtime();
        synchronized (DeviceId.crashWindow) {
            DeviceId.crashWindow.events.clear();
            DeviceId.crashWindow.events.addLast(new GameEvent(now - 700000L, "lama", false));
            DeviceId.crashWindow.events.addLast(new GameEvent(now - 1000L, "balap", true));
        }
        JSONObject hilang = hasil("versi", "{}").getJSONObject("gambarHilang");
        synchronized (DeviceId.crashWindow) {
            DeviceId.crashWindow.events.clear();
        }
        assertEquals(1, hilang.getInt("jumlah"));
        assertEquals("balap", hilang.getString("game"));
        assertTrue(hilang.getBoolean("crash"));
    }

    @Test
    public void j08PerintahLayar() throws Throwable {
        hasil("layarMenyala", "{\"on\":true}");
        hasil("rahasia", "{\"on\":true}");
        int flags = a.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        int bar = WindowInsets.Type.systemBars();
        hasil("penuh", "{\"on\":true}");
        assertEquals(0, a.getWindow().getInsetsController().getRequestedVisibleTypes() & bar);
        hasil("penuh", "{\"on\":false}");
        assertEquals(bar, a.getWindow().getInsetsController().getRequestedVisibleTypes() & bar);
        hasil("arah", "{\"nilai\":\"bebas\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertTrue(Lingkungan.event("layar").get(Lingkungan.event("layar").size() - 1).isNull("kunci"));
        hasil("keBelakang", "{}");
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void j08MatikanBendera_SembunyiUlangDanTegak() throws Throwable {
        hasil("layarMenyala", "{\"on\":true}");
        hasil("layarMenyala", "{\"on\":false}");
        hasil("rahasia", "{\"on\":true}");
        hasil("rahasia", "{\"on\":false}");
        assertEquals(0, a.getWindow().getAttributes().flags
                & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SECURE));
        for (String d : new String[]{"{}", "{\"on\":\"true\"}", "{\"on\":1}"}) {
            assertEquals("isi_salah", galat("layarMenyala", d));
            assertEquals("isi_salah", galat("rahasia", d));
            assertEquals("isi_salah", galat("penuh", d));
        }
        // Bilah yang dimunculkan sistem disembunyikan lagi saat fokus kembali, selama layar penuh.
        int bar = WindowInsets.Type.systemBars();
        hasil("penuh", "{\"on\":true}");
        a.getWindow().getInsetsController().show(bar);
        a.onWindowFocusChanged(true);
        assertEquals(0, a.getWindow().getInsetsController().getRequestedVisibleTypes() & bar);
        hasil("arah", "{\"nilai\":\"bebas\"}");
        hasil("arah", "{\"nilai\":\"tegak\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals("tegak", Lingkungan.event("layar").get(Lingkungan.event("layar").size() - 1).getString("kunci"));
        assertEquals("isi_salah", galat("arah", "{\"nilai\":\"miring\"}"));
    }

    @Test
    public void j09TautanPengaturanIzin() throws Throwable {
        hasil("bukaLuar", "{\"url\":\"https://www.tiktok.com/@studio\"}");
        Intent buka = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buka.getAction());
        assertEquals("https://www.tiktok.com/@studio", buka.getDataString());
        assertTrue(buka.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("web", hasil("bukaTikTok", "{}").getString("cara"));
        assertEquals("https://www.tiktok.com/", shadowOf(a).getNextStartedActivity().getDataString());
        hasil("pengaturan", "{\"jenis\":\"notifikasi\"}");
        Intent atur = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, atur.getAction());
        assertEquals(a.getPackageName(), atur.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        WebViewTiruan.kirim(pesan("izin", "{\"jenis\":\"kamera\"}"));
        Lingkungan.putar(20);
        assertNull(balasanAda(nomor));
        jawabIzin(true, false);
        assertEquals("diizinkan", tungguBalasan(nomor).getJSONObject("hasil").getString("status"));
    }

    @Test
    public void j09TolakanDanCabang() throws Throwable {
        for (String url : new String[]{"http://www.tiktok.com/", "https://www.tiktok.com:8443/",
                "https://a@www.tiktok.com/", "https://contoh.example/", "https:www.tiktok.com"}) {
            assertEquals(url, "url_ditolak", galat("bukaLuar", "{\"url\":\"" + url + "\"}"));
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        // Aplikasi TikTok kedua dalam daftar terpasang: dialah yang dibuka.
        Intent luncur = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zhiliaoapp.musically");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.zhiliaoapp.musically";
        ri.activityInfo.name = "com.zhiliaoapp.musically.Utama";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(luncur, ri);
        assertEquals("aplikasi", hasil("bukaTikTok", "{}").getString("cara"));
        assertEquals("com.zhiliaoapp.musically", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("isi_salah", galat("pengaturan", "{\"jenis\":\"lokasi\"}"));
        assertEquals("isi_salah", galat("izin", "{\"jenis\":\"lokasi\"}"));
        // Ditolak dengan alasan boleh ditanya lagi, lalu ditolak permanen, lalu sudah diizinkan tanpa dialog.
        for (String harap : new String[]{"ditolak", "ditolak_tetap"}) {
            WebViewTiruan.kirim(pesan("izin", "{\"jenis\":\"notifikasi\"}"));
            Lingkungan.putar(20);
            jawabIzin(false, harap.equals("ditolak"));
            assertEquals(harap, tungguBalasan(nomor).getJSONObject("hasil").getString("status"));
        }
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest sebelum = shadowOf(a).getLastRequestedPermission();
        assertEquals("diizinkan", hasil("izin", "{\"jenis\":\"kamera\"}").getString("status"));
        assertTrue(sebelum == shadowOf(a).getLastRequestedPermission());
        // Tidak ada layar pengaturan yang bisa dibuka.
        shadowOf(a.getApplication()).checkActivities(true);
        assertEquals("tidak_ada", galat("pengaturan", "{\"jenis\":\"janganGanggu\"}"));
    }

    @Test
    public void j10SalinTempel() throws Throwable {
        hasil("salin", "{\"teks\":\"halo dunia\"}");
        ClipboardManager papan = a.getSystemService(ClipboardManager.class);
        assertEquals("halo dunia", papan.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("halo dunia", hasil("tempel", "{}").getString("teks"));
    }

    @Test
    public void j10KosongDanIsiSalah() throws Throwable {
        ClipboardManager papan = a.getSystemService(ClipboardManager.class);
        papan.clearPrimaryClip();
        assertEquals("kosong", galat("tempel", "{}"));
        papan.setPrimaryClip(ClipData.newPlainText("x", " \n\t\u00a0"));
        assertEquals("kosong", galat("tempel", "{}"));
        assertEquals("isi_salah", galat("salin", "{}"));
        assertEquals("isi_salah", galat("salin", "{\"teks\":\"" + "a".repeat(10001) + "\"}"));
    }

    @Test
    public void j11BacakanLaluBerhenti() throws Throwable {
        JSONObject r = hasil("bacakan", "{\"teks\":\"Halo\\u0007dunia\",\"kecepatan\":3,\"volume\":0.5}");
        assertTrue(r.getBoolean("diputar"));
        assertEquals(1, r.getInt("antre"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Halo dunia", shadowOf(tts).getLastSpokenText());
        assertEquals(0.5f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0f);
        hasil("bacaBerhenti", "{}");
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void j11AntreanPenuhDanTakPernahNegatif() throws Throwable {
        // Mesin belum siap: semua menunggu di antrean; yang kesembilan ditolak.
        for (int i = 1; i <= 8; i++) assertEquals(i, hasil("bacakan", "{\"teks\":\"satu\"}").getInt("antre"));
        assertEquals("terlalu_besar", galat("bacakan", "{\"teks\":\"satu\"}"));
        assertEquals("isi_salah", galat("bacakan", "{\"teks\":\"\\u0001 \"}"));
        assertEquals("isi_salah", galat("bacakan", "{\"teks\":\"x\",\"nada\":\"tinggi\"}"));
        hasil("bacaBerhenti", "{}");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
        // Mesin melaporkan bacaan yang dihentikan setelah penghitung dinolkan.
        shadowOf(tts).getUtteranceProgressListener().onStop("dg-1", true);
        shadowOf(tts).getUtteranceProgressListener().onStop("dg-2", true);
        assertEquals(1, hasil("bacakan", "{\"teks\":\"dua\"}").getInt("antre"));
    }

    @Test
    public void j18LabTidakAda() throws Throwable {
        assertEquals("tidak_ada", galat("lab", "{}"));
    }
}
