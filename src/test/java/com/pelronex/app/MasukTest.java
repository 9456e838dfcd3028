/*
 * Drives the login-token bridge calls against ServerApiTiruan by sending JSON messages to a
 * started MainActivity and checking the replies, the encrypted masuk.bin file and the server's
 * request log. mulai gives each test a fresh server and activity, and henti stops the server and
 * clears the static DeviceId.liveSession so one test's live session cannot change another test's
 * result. kirim builds each message with a rising id. simpan, ada, berkas and jumlahRefresh wrap
 * the calls and checks that the tests repeat.
 */
package com.pelronex.app;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.DeviceId;
import app.bridge.KeyProvider;
import app.bridge.LiveInfo;
import stub.Lingkungan;
import stub.ServerApiTiruan;
import stub.WebViewTiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

// Token masuk (simpanMasuk, adaMasuk, akses, keluarMasuk) terhadap server API tiruan.
@RunWith(RobolectricTestRunner.class)
public class MasukTest {
    private ServerApiTiruan server;
    private MainActivity a;
    /**
     * Message id counter, incremented before use, so the first message of each test gets id 1
     * because JUnit creates a new instance per test method.
     */
    private int id;

    @Before
    public void mulai() throws Exception {
        server = new ServerApiTiruan();
        // Lingkungan.mulai returns the activity controller, and get() gives the started activity
        // that the helpers read directories from.
        a = Lingkungan.mulai(server, 120).get();
    }

    @After
    public void henti() {
        // Static state: without this reset, the live session set in
        // refreshDitolakMenghapusMasukKecualiSaatLive would survive into later tests.
        DeviceId.liveSession = null;
        server.berhenti();
    }

    private JSONObject kirim(String p, String d) throws Throwable {
        // The envelope is concatenated as text, so p must need no escaping and d must already be
        // valid JSON text.
        return Lingkungan.kirim("{\"id\":" + (++id) + ",\"p\":\"" + p + "\",\"d\":" + d + "}");
    }

    private JSONObject simpan(String refresh, String akses, int detik) throws Throwable {
        // Building d with JSONObject escapes the token strings, and accessExpiresIn is the
        // remaining lifetime in seconds.
        return kirim("simpanMasuk", new JSONObject().put("refresh", refresh).put("access", akses).put("accessExpiresIn", detik).toString());
    }

    private boolean ada() throws Throwable {
        return kirim("adaMasuk", "{}").getJSONObject("hasil").getBoolean("ada");
    }

    private File berkas() {
        // The login file lives in the no-backup files directory, and the tests read and corrupt it
        // there directly.
        return new File(a.getNoBackupFilesDir(), "masuk.bin");
    }

    private long jumlahRefresh() {
        // Streams over a copy of the server log and counts exact matches of the refresh request
        // line.
        return new ArrayList<>(server.catatan).stream().filter("POST /v1/auth/refresh"::equals).count();
    }

    @Test
    public void simpanAksesMemutarTokenTersandiLaluKeluar() throws Throwable {
        String refresh = server.masuk().getString("refresh");
        // Only a refresh token is saved, with no access token, so the next akses call has to
        // obtain one from the server.
        assertTrue(kirim("simpanMasuk", "{\"refresh\":\"" + refresh + "\"}").getBoolean("ok"));
        assertTrue(ada());
        JSONObject akses = kirim("akses", "{}").getJSONObject("hasil");
        assertTrue(akses.getString("access").startsWith("ak_"));
        assertEquals(900, akses.getLong("accessExpiresIn"));
        // masuk.bin = IV (12) + AES-GCM dengan kunci dari AndroidKeyStore; isinya token hasil rotasi.
        byte[] b = Files.readAllBytes(berkas().toPath());
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, KeyProvider.ambil(), new GCMParameterSpec(128, b, 0, 12));
        // The ciphertext with its appended 128-bit tag starts after the 12-byte IV, hence offset
        // 12 and length b.length - 12.
        String disimpan = new String(c.doFinal(b, 12, b.length - 12), StandardCharsets.UTF_8);
        assertTrue(disimpan.startsWith("rf_"));
        // The stored token differs from the saved one because akses rotated it through the server
        // refresh.
        assertNotEquals(refresh, disimpan);
        // ISO-8859-1 maps every byte to one char, so this scans the raw file for the plaintext
        // token prefix.
        assertFalse(new String(b, StandardCharsets.ISO_8859_1).contains("rf_"));

        assertTrue(kirim("keluarMasuk", "{}").getBoolean("ok"));
        assertFalse(berkas().exists());
        assertFalse(ada());
        assertEquals("belum_masuk", kirim("akses", "{}").getString("galat"));
    }

    @Test
    public void aksesTersimpanDipakaiBilaSisaLebihDari60Detik() throws Throwable {
        // 120 seconds left is more than 60, so akses must return the stored token without a
        // refresh request (count stays 0).
        simpan(server.masuk().getString("refresh"), "ak_lokal_120", 120);
        assertEquals("ak_lokal_120", kirim("akses", "{}").getJSONObject("hasil").getString("access"));
        assertEquals(0, jumlahRefresh());
        // paksa forces a refresh even though the stored token is still fresh, which raises the
        // count to 1.
        assertNotEquals("ak_lokal_120", kirim("akses", "{\"paksa\":true}").getJSONObject("hasil").getString("access"));
        assertEquals(1, jumlahRefresh());
        // Sisa tepat 60 dtk tidak cukup: diperbarui.
        simpan(server.masuk().getString("refresh"), "ak_lokal_60", 60);
        assertNotEquals("ak_lokal_60", kirim("akses", "{}").getJSONObject("hasil").getString("access"));
        assertEquals(2, jumlahRefresh());
    }

    @Test
    public void refreshDitolakMenghapusMasukKecualiSaatLive() throws Throwable {
        // A token the server does not know, with 1 second left, forces a refresh that the server
        // rejects.
        simpan("rf_tidak_dikenal_server", "ak_lokal_1", 1);
        DeviceId.liveSession = new LiveInfo("0f8c2a4e-1b7d-4c39-9e21-5a6b7c8d9e0f", "kuis", "x", 25000);
        assertEquals("perlu_masuk_lagi", kirim("akses", "{}").getString("galat"));
        // While a live session is set, the rejection is reported but masuk.bin is kept.
        assertTrue(berkas().exists());
        DeviceId.liveSession = null;
        assertEquals("perlu_masuk_lagi", kirim("akses", "{}").getString("galat"));
        // With no live session, the same rejection deletes the stored login.
        assertFalse(berkas().exists());
        assertFalse(ada());
    }

    @Test
    public void masukBaruSelagiRefreshTuaDitolakTetapDipakai() throws Throwable {
        simpan(server.masuk().getString("refresh"), "ak_lokal_1", 1);
        // Refresh tua: 503, lalu 401 sesudah jeda 400 ms; masuk baru disimpan di sela jeda itu.
        server.paksaStatus.put("/v1/auth/refresh", new ArrayList<>(Arrays.asList(503, 401)));
        // Sent without waiting for the reply, so the old refresh is still in flight when the new
        // login is saved below.
        WebViewTiruan.kirim("{\"id\":90,\"p\":\"akses\",\"d\":{}}");
        Lingkungan.putar(100);
        simpan(server.masuk().getString("refresh"), "ak_lokal_baru", 900);
        String jawaban = null;
        // Polls up to 250 times, advancing 20 ms each time (5000 ms in all), for the reply whose
        // text starts with id 90.
        for (int i = 0; i < 250 && jawaban == null; i++, Lingkungan.putar(20)) {
            for (String b : new ArrayList<>(WebViewTiruan.balasan)) if (b.startsWith("{\"id\":90,")) jawaban = b;
        }
        // The pending request must answer with the newly saved token and not with the old
        // refresh's 401.
        assertEquals("ak_lokal_baru", new JSONObject(jawaban).getJSONObject("hasil").getString("access"));
        assertTrue(ada());
    }

    @Test
    public void galatServerDicobaUlangLaluJaringan() throws Throwable {
        simpan(server.masuk().getString("refresh"), "ak_lokal_1", 1);
        // Two forced failures followed by a real success give three refresh requests in total.
        server.paksaStatus.put("/v1/auth/refresh", new ArrayList<>(Arrays.asList(503, 429)));
        assertTrue(kirim("akses", "{}").getBoolean("ok"));
        assertEquals(3, jumlahRefresh());
        // Lima jeda (400..3000 ms) habis: jaringan, masuk tetap ada.
        server.paksaStatus.put("/v1/auth/refresh", new ArrayList<>(Collections.nCopies(6, 500)));
        assertEquals("jaringan", kirim("akses", "{\"paksa\":true}").getString("galat"));
        // The six forced 500s add six requests: 3 + 6 = 9. The network error still leaves the
        // login in place.
        assertEquals(9, jumlahRefresh());
        assertTrue(ada());
    }

    @Test
    public void masukBinRusakDilaporkanDanDihapus() throws Throwable {
        // 64 bytes not written by the app, so decryption fails its GCM tag check.
        Files.write(berkas().toPath(), new byte[64]);
        assertEquals("belum_masuk", kirim("akses", "{}").getString("galat"));
        assertFalse(berkas().exists());
        assertFalse(ada());
        // Runs the loop 200 ms so the log entry for the read failure is written before it is
        // checked.
        Lingkungan.putar(200);
        assertTrue(String.join("\n", Lingkungan.barisLog(a)).contains("\"sebab\":\"baca_masuk\",\"jenis\":\"AEADBadTagException\""));
    }
}
