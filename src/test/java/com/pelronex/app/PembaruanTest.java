/*
 * Signs release envelopes (a rilis JSON string, its base64 Ed25519 tanda and a kunci id) with a
 * key pair generated when the class loads. These envelopes drive UpdateVerifier, UpdateChecker and
 * AppUpdater directly through the KUNCI map, while the calls that go through the app's bridge use
 * the app's own keys. Helpers write signed documents into ServerApiTiruan's folderSitus. jalankan
 * runs the Kotlin suspend functions with runBlocking. The tests cover envelope error codes, the
 * APK offer and its rejection reasons, installing, copying and activating a display version,
 * checking it again on the next start, and rejected display updates.
 */
package com.pelronex.app;

import app.bridge.AppUpdater;
import app.bridge.BridgeException;
import app.bridge.DeviceId;
import app.bridge.DisplayUpdate;
import app.bridge.UpdateChecker;
import app.bridge.UpdateVerifier;
import app.bridge.ValidationException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.Lingkungan;
import stub.ServerApiTiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// Pemeriksaan APK (periksaApk) dan pembaruan tampilan (lewat ReportLoop/AppUpdater), dengan pemeriksaan tanda Ed25519.
// Aplikasi hanya percaya kuncinya sendiri; jalur sukses diuji lewat parameter kunci yang sudah diterima kode.
@RunWith(RobolectricTestRunner.class)
public class PembaruanTest {
    static final KeyPair PASANGAN;
    static final String ID;
    static final Map<String, byte[]> KUNCI;
    /**
     * Thirty-two "AB" pairs joined by colons. The tests pass it both as the release's certificate
     * and as the installed one so that the two match.
     */
    static final String SERTIFIKAT = String.join(":", java.util.Collections.nCopies(32, "AB"));

    static {
        try {
            PASANGAN = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
            byte[] spki = PASANGAN.getPublic().getEncoded();
            // The key id is the first 16 hex characters of the SHA-256 of the encoded public key.
            ID = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(spki)).substring(0, 16);
            // The X.509 SubjectPublicKeyInfo for Ed25519 is a 12-byte prefix followed by the
            // 32-byte raw key, so bytes 12..44 are the raw key the verifier receives.
            KUNCI = Map.of(ID, Arrays.copyOfRange(spki, 12, 44));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static JSONObject amplop(String rilis) throws Exception {
        Signature s = Signature.getInstance("Ed25519");
        s.initSign(PASANGAN.getPrivate());
        s.update(rilis.getBytes(StandardCharsets.UTF_8));
        // The signature covers the exact UTF-8 bytes of rilis, so any edit to that text
        // invalidates it, as the nomor 7→8 case shows.
        return new JSONObject().put("rilis", rilis).put("tanda", Base64.getEncoder().encodeToString(s.sign())).put("kunci", ID);
    }

    static JSONObject muatan(String jenis, String jalur, long nomor, String kedaluwarsa) throws Exception {
        return new JSONObject().put("v", 1).put("jenis", jenis).put("jalur", jalur).put("nomor", nomor).put("kedaluwarsa", kedaluwarsa);
    }

    static String apk() throws Exception {
        return muatan("apk", "situs", 1, "2099-01-01T00:00:00Z").put("versi", "3.22.0").put("versionCode", 3022000)
                .put("berkas", "ExampleApp-3.22.0.apk").put("sha256", "0".repeat(64)).put("ukuran", 1234)
                .put("sertifikat", SERTIFIKAT).put("minSdk", 26).toString();
    }

    /** Tulis dokumen tampilan bertanda ke folder situs; berkas: p, isi, p, isi, ... */
    static String tampilan(File situs, String versi, long nomor, String kedaluwarsa, long minCangkang, String... berkas) throws Exception {
        // berkas comes in path/content pairs. Each entry records the path, the UTF-8 byte length
        // and the lowercase hex SHA-256 of the content.
        JSONArray daftar = new JSONArray();
        for (int i = 0; i < berkas.length; i += 2) {
            byte[] b = berkas[i + 1].getBytes(StandardCharsets.UTF_8);
            daftar.put(new JSONObject().put("p", berkas[i]).put("n", b.length)
                    .put("s", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b))));
        }
        JSONObject rilis = muatan("tampilan", "hp", nomor, kedaluwarsa).put("versi", versi).put("berkas", daftar);
        // minCangkang is written only when positive, so passing 0 leaves the field out.
        if (minCangkang > 0) rilis.put("minCangkang", minCangkang);
        tulis(new File(situs, "app/hp/tampilan.json"), amplop(rilis.toString()).toString());
        // Returns the unsigned rilis text so callers can re-sign or edit it.
        return rilis.toString();
    }

    static void tulis(File f, String isi) throws Exception {
        // Creates missing parent folders such as app/hp first.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), isi.getBytes(StandardCharsets.UTF_8));
    }

    static String kode(JSONObject amplop) {
        try {
            // Returns "lolos" when parsing passes, otherwise the BridgeException's kode.
            UpdateVerifier.parseDisplayUpdate(amplop, KUNCI);
            return "lolos";
        } catch (BridgeException e) {
            return e.kode;
        }
    }

    @SuppressWarnings("unchecked")
    static Object jalankan(Function1<kotlin.coroutines.Continuation<Object>, Object> blok) throws Exception {
        // runBlocking hands the lambda a continuation, which is passed on to the suspend call so a
        // Java caller can block until it finishes.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> blok.invoke((kotlin.coroutines.Continuation<Object>) c));
    }

    static Object periksaApk(Map<String, byte[]> kunci, long kini, long versionCode, String sertifikat, int sdk) throws Exception {
        try {
            // Uses the siteUrl and httpClient held in DeviceId. A ValidationException becomes its
            // code string, while other outcomes return the checker's JSONObject.
            return jalankan(c -> UpdateChecker.INSTANCE.fetchUpdateInfo(DeviceId.siteUrl, DeviceId.httpClient, kunci, kini, versionCode, sertifikat, sdk, c));
        } catch (ValidationException e) {
            return e.kode;
        }
    }

    /** Mulai aplikasi dengan tiruan. */
    static ActivityController<MainActivity> mulai(ServerApiTiruan server) throws Exception {
        return Lingkungan.mulai(server, 120);
    }

    static AppUpdater pembaru(MainActivity a, boolean live, List<JSONObject> catatan) {
        // Display versions go under filesDir/tampilan, and the highest accepted number goes in a
        // no-backup file. The live flag comes from the lambda, and each log value is appended to
        // catatan.
        return new AppUpdater(new File(a.getFilesDir(), "tampilan"), new File(a.getNoBackupFilesDir(), "tampilan-batas.json"),
                () -> null, KUNCI, DeviceId.httpClient, () -> live, (k, v) -> { catatan.add(v); return Unit.INSTANCE; });
    }

    static String pasang(AppUpdater u, MainActivity a) throws Exception {
        // Runs an update against the activity's current VersionInfo and returns the status string.
        return (String) jalankan(c -> u.runUpdate(DeviceId.siteUrl, (app.bridge.VersionInfo) a.viewState.third, c));
    }

    @Test
    public void tandaEd25519BuatanJdkDiterimaYangDiubahDitolak() throws Exception {
        String rilis = tampilan(Files.createTempDirectory("s").toFile(), "0123abcd", 7, "2099-01-01T00:00:00Z", 0, "hp.html", "<p>hai</p>");
        JSONObject sah = amplop(rilis);
        DisplayUpdate u = UpdateVerifier.parseDisplayUpdate(sah, KUNCI);
        assertEquals("0123abcd", u.version);
        assertEquals(7, u.number);
        // Pesan diubah (nomor 7 -> 8) dengan tanda lama; tanda diubah satu bit; base64 rusak.
        assertEquals("tanda_tidak_sah", kode(new JSONObject(sah.toString()).put("rilis", rilis.replace("\"nomor\":7", "\"nomor\":8"))));
        byte[] t = Base64.getDecoder().decode(sah.getString("tanda"));
        // Flips one bit of the decoded signature.
        t[10] ^= 1;
        assertEquals("tanda_tidak_sah", kode(new JSONObject(sah.toString()).put("tanda", Base64.getEncoder().encodeToString(t))));
        // Text that is not valid base64 gives the same code as a wrong signature.
        assertEquals("tanda_tidak_sah", kode(new JSONObject(sah.toString()).put("tanda", "@@")));
        // Kode amplop lain.
        assertEquals("tanpa_tanda", kode(new JSONObject(sah.toString()).put("tanda", JSONObject.NULL)));
        assertEquals("kunci_asing", kode(new JSONObject(sah.toString()).put("kunci", "0123456789abcdef")));
        assertEquals("isi_rusak", kode(amplop("bukan json")));
        // Valid JSON signed correctly, but for the situs channel, while display updates expect hp.
        assertEquals("jalur_lain", kode(amplop(muatan("tampilan", "situs", 7, "2099-01-01T00:00:00Z").toString())));
    }

    @Test
    public void periksaApkMenjawabDanMenawarkanApkBaru() throws Throwable {
        ServerApiTiruan server = new ServerApiTiruan();
        ActivityController<MainActivity> c = mulai(server);
        // Before folderSitus is set, the server has no release file, so the reason is belum_ada.
        assertEquals("belum_ada", Lingkungan.kirim("{\"id\":1,\"p\":\"periksaApk\",\"d\":{}}").getJSONObject("hasil").getString("alasan"));
        server.folderSitus = Files.createTempDirectory("situs").toFile();
        tulis(new File(server.folderSitus, "app/rilis-apk.json"), amplop(apk()).toString());
        // Aplikasi hanya percaya kuncinya sendiri: rilis bertanda kunci uji ditolak.
        JSONObject hasil = Lingkungan.kirim("{\"id\":2,\"p\":\"periksaApk\",\"d\":{}}").getJSONObject("hasil");
        assertEquals("{\"baru\":false,\"alasan\":\"kunci_asing\"}", hasil.toString());
        Lingkungan.putar(100);
        assertTrue(Lingkungan.barisLog(c.get()).stream().anyMatch(b -> b.contains("\"k\":\"apk\",\"d\":{\"baru\":false,\"alasan\":\"kunci_asing\"}")));
        assertTrue(server.catatan.contains("GET /app/rilis-apk.json"));
        // Dengan kunci uji: tawaran APK.
        JSONObject tawaran = (JSONObject) periksaApk(KUNCI, System.currentTimeMillis(), 3021001L, SERTIFIKAT, 35);
        assertEquals("{\"baru\":true,\"versi\":\"3.22.0\",\"versionCode\":3022000,\"ukuran\":1234,\"url\":\"https:\\/\\/download.example\\/hp\"}", tawaran.toString());
        c.pause().stop().destroy();
        server.berhenti();
    }

    @Test
    public void periksaApkMenolak() throws Exception {
        ServerApiTiruan server = new ServerApiTiruan();
        // No activity is started here, so the test points siteUrl at the server itself.
        DeviceId.siteUrl = server.alamat() + "/";
        server.folderSitus = Files.createTempDirectory("situs").toFile();
        tulis(new File(server.folderSitus, "app/rilis-apk.json"), amplop(apk()).toString());
        long kini = System.currentTimeMillis();
        // With this clock value the signed release counts as expired.
        assertEquals("kedaluwarsa", ((JSONObject) periksaApk(KUNCI, 4070908800000L, 3021001L, SERTIFIKAT, 35)).get("alasan"));
        assertEquals("sertifikat_lain", ((JSONObject) periksaApk(KUNCI, kini, 3021001L, SERTIFIKAT.replace("AB:AB", "AB:AC"), 35)).get("alasan"));
        // A missing installed certificate counts as a different one.
        assertEquals("sertifikat_lain", ((JSONObject) periksaApk(KUNCI, kini, 3021001L, null, 35)).get("alasan"));
        // An equal versionCode is not newer.
        assertEquals("tidak_lebih_baru", ((JSONObject) periksaApk(KUNCI, kini, 3022000L, SERTIFIKAT, 35)).get("alasan"));
        // SDK 25 is below the release's minSdk of 26.
        assertEquals("android_lama", ((JSONObject) periksaApk(KUNCI, kini, 3021001L, SERTIFIKAT, 25)).get("alasan"));
        server.paksaStatus.put("/app/rilis-apk.json", new ArrayList<>(List.of(500)));
        assertEquals("jaringan", periksaApk(KUNCI, kini, 3021001L, SERTIFIKAT, 35));
        server.berhenti();
        // A stopped server gives the same jaringan code as a 500 status.
        assertEquals("jaringan", periksaApk(KUNCI, kini, 3021001L, SERTIFIKAT, 35));
    }

    @Test
    public void tampilanBaruDipasangDanDiperiksaLagiSaatMulai() throws Throwable {
        ServerApiTiruan server = new ServerApiTiruan();
        server.folderSitus = Files.createTempDirectory("situs").toFile();
        File situs = server.folderSitus;
        tampilan(situs, "0123abcd", 5, "2099-01-01T00:00:00Z", 0, "hp.html", "<p>hai</p>\n  </body>", "js/a b.js", "x=1");
        // The served hp.html differs from the content listed in the manifest by an extra script
        // line.
        tulis(new File(situs, "app/hp/hp.html"), "<p>hai</p>\n  <script defer src=\"https://static.cloudflareinsights.com/b.js\"></script>\n  </body>");
        tulis(new File(situs, "app/hp/js/a b.js"), "x=1");
        // ReportLoop berjalan saat mulai, dengan kunci aplikasi sendiri: dokumen kunci uji ditolak dan dicatat.
        ActivityController<MainActivity> c = mulai(server);
        Lingkungan.putar(300);
        MainActivity a = c.get();
        assertTrue(Lingkungan.barisLog(a).stream().anyMatch(b -> b.contains("\"k\":\"tampilan\",\"d\":{\"periksa\":\"kunci_asing\"}")));
        // Dengan kunci uji lewat AppUpdater: diunduh (HTML diperbaiki sekali), dipasang, dan ditandai aktif.
        List<JSONObject> catatan = new ArrayList<>();
        assertEquals("dipasang", pasang(pembaru(a, false, catatan), a));
        File dir = new File(a.getFilesDir(), "tampilan/0123abcd");
        // The installed hp.html equals the manifest content, not the served bytes.
        assertEquals("<p>hai</p>\n  </body>", new String(Files.readAllBytes(new File(dir, "hp.html").toPath()), StandardCharsets.UTF_8));
        assertEquals("x=1", new String(Files.readAllBytes(new File(dir, "js/a b.js").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "tampilan.json").isFile());
        // aktif.json names the active version and its number.
        assertEquals("{\"versi\":\"0123abcd\",\"nomor\":5}", new String(Files.readAllBytes(new File(a.getFilesDir(), "tampilan/aktif.json").toPath())));
        assertEquals(5, new JSONObject(new String(Files.readAllBytes(new File(a.getNoBackupFilesDir(), "tampilan-batas.json").toPath()))).getLong("nomor"));
        // The first install downloads both listed files and copies none.
        assertEquals("{\"dipasang\":\"0123abcd\",\"nomor\":5,\"diunduh\":2,\"disalin\":0}", catatan.get(0).toString());
        // Running again with the same release changes nothing and returns sama.
        assertEquals("sama", pasang(pembaru(a, false, catatan), a));
        // Versi baru yang berbagi hp.html: berkas yang sama disalin, bukan diunduh.
        tampilan(situs, "4567cdef", 6, "2099-01-01T00:00:00Z", 0, "hp.html", "<p>hai</p>\n  </body>", "b.css", "b{}");
        tulis(new File(situs, "app/hp/b.css"), "b{}");
        assertEquals("dipasang", pasang(pembaru(a, false, catatan), a));
        // hp.html is unchanged between versions, so it is copied from the installed version and
        // only b.css is downloaded.
        assertEquals("{\"dipasang\":\"4567cdef\",\"nomor\":6,\"diunduh\":1,\"disalin\":1}", catatan.get(1).toString());
        // Mulai berikutnya: ThemeStore memeriksa ulang tanda dengan kunci aplikasi, jadi tampilan ini tidak dipakai.
        c.pause().stop().destroy();
        c = Robolectric.buildActivity(MainActivity.class).setup();
        Lingkungan.putar(300);
        assertTrue(Lingkungan.barisLog(c.get()).stream().anyMatch(b -> b.contains("{\"pakai\":\"bawaan\",\"sebab\":\"simpanan_kunci_asing\"}")));
        // The rebuilt activity falls back to the built-in display.
        assertEquals("bawaan", ((app.bridge.VersionInfo) c.get().viewState.third).source);
        c.pause().stop().destroy();
        server.berhenti();
    }

    @Test
    public void pembaruanTampilanMenolak() throws Throwable {
        ServerApiTiruan server = new ServerApiTiruan();
        ActivityController<MainActivity> c = mulai(server);
        MainActivity a = c.get();
        List<JSONObject> catatan = new ArrayList<>();
        AppUpdater u = pembaru(a, false, catatan);
        // With live reporting true, the update stops with "live".
        assertEquals("live", pasang(pembaru(a, true, catatan), a));
        assertEquals("belum_ada", pasang(u, a));
        server.paksaStatus.put("/app/hp/tampilan.json", new ArrayList<>(List.of(503)));
        assertEquals("status_503", pasang(u, a));
        server.folderSitus = Files.createTempDirectory("situs").toFile();
        File situs = server.folderSitus;
        // A rilis with no tanda is rejected before its content is read.
        tulis(new File(situs, "app/hp/tampilan.json"), "{\"rilis\":\"{}\"}");
        assertEquals("tanpa_tanda", pasang(u, a));
        tampilan(situs, "0123abcd", 5, "2000-01-01T00:00:00Z", 0, "hp.html", "x");
        assertEquals("kedaluwarsa", pasang(u, a));
        // A stored limit of 9 makes release number 5 too old.
        tulis(new File(a.getNoBackupFilesDir(), "tampilan-batas.json"), "{\"nomor\":9}");
        tampilan(situs, "0123abcd", 5, "2099-01-01T00:00:00Z", 0, "hp.html", "x");
        assertEquals("versi_lama", pasang(u, a));
        // Number 9 equals the stored limit and passes that check, but minCangkang 3021002 asks for
        // a newer app than the one running.
        tampilan(situs, "0123abcd", 9, "2099-01-01T00:00:00Z", 3021002, "hp.html", "x");
        assertFalse(u.getNeedsNewApp());
        assertEquals("perlu_apk_baru", pasang(u, a));
        assertTrue(u.getNeedsNewApp());
        tampilan(situs, "0123abcd", 9, "2099-01-01T00:00:00Z", 0, "hp.html", "x");
        // hp.html is listed but missing from the site folder, so fetching it fails with jaringan.
        assertEquals("jaringan", pasang(u, a));
        tulis(new File(situs, "app/hp/hp.html"), "y");
        // Content "y" does not match the hash listed for "x".
        assertEquals("berkas_rusak", pasang(u, a));
        assertEquals("{\"galat\":\"berkas_rusak\",\"p\":\"hp.html\"}", catatan.get(catatan.size() - 1).toString());
        assertFalse(new File(a.getFilesDir(), "tampilan/0123abcd").exists());
        // A failed install leaves neither the version folder nor its .unduh staging folder.
        assertFalse(new File(a.getFilesDir(), "tampilan/0123abcd.unduh").exists());
        c.pause().stop().destroy();
        server.berhenti();
    }
}
