/*
 * Drives the catat bridge command through Lingkungan against a fake API server and checks the log
 * files it writes: one JSON line per event in the day's file under the ukur folder, older dated
 * files pruned, fields scrubbed from event data, and a per-source rate limit whose drops are
 * reported in one later line.
 */
package com.pelronex.app;

import app.bridge.EventLogger;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Lingkungan;
import stub.ServerApiTiruan;
import stub.WebViewTiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Log event ke ukur/YYYY-MM-DD.jsonl dan perintah catat.
@RunWith(RobolectricTestRunner.class)
public class CatatTest {
    private ServerApiTiruan server;
    private MainActivity a;
    private File ukur;

    @Before
    public void mulai() throws Exception {
        ukur = RuntimeEnvironment.getApplication().getExternalFilesDir("ukur");
        // Berkas lama dan berkas lain di folder log, sebelum aplikasi mulai.
        for (String nama : new String[]{"2020-01-01.jsonl", "2020-01-02.jsonl", "2020-01-03.jsonl", "2020-01-04.jsonl", "lain.txt"}) {
            // createNewFile returns false when the name already exists, so setup fails instead of
            // running over leftover files.
            assertTrue(new File(ukur, nama).createNewFile());
        }
        server = new ServerApiTiruan();
        a = Lingkungan.mulai(server, 120).get();
    }

    @After
    public void selesai() {
        server.berhenti();
    }

    /** Baris log yang memuat teks itu, setelah ditunggu paling lama 5 dtk. */
    private List<String> baris(String teks, int minimal) throws Exception {
        List<String> hasil = new ArrayList<>();
        // Each round clears and rescans the whole log, so the result is a fresh snapshot; after
        // 250 rounds it returns what it found even if short of minimal, leaving the caller's size
        // assertion to fail with the real count.
        for (int i = 0; i < 250; i++) {
            hasil.clear();
            for (String b : Lingkungan.barisLog(a)) if (b.contains(teks)) hasil.add(b);
            if (hasil.size() >= minimal) break;
            Lingkungan.putar(20);
        }
        return hasil;
    }

    @Test
    public void catatMenulisBarisDiBerkasHariIni() throws Throwable {
        JSONObject r = Lingkungan.kirim("{\"id\":1,\"p\":\"catat\",\"d\":{\"s\":\"ui\",\"k\":\"tombol.main\",\"data\":{\"layar\":\"beranda\"}}}");
        assertTrue(r.getBoolean("ok"));
        // LocalDate prints as yyyy-MM-dd in the default zone, giving the name today's log file
        // must have.
        String hariIni = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate() + ".jsonl";
        List<String> b = baris("tombol.main", 1);
        assertEquals(1, b.size());
        JSONObject o = new JSONObject(b.get(0));
        assertEquals("ui", o.getString("s"));
        assertEquals("beranda", o.getJSONObject("d").getString("layar"));
        assertTrue(new File(ukur, hariIni).isFile());
        // Hanya tiga berkas log terbaru yang tersisa; berkas lain tidak disentuh.
        String[] sisa = ukur.list();
        Arrays.sort(sisa);
        // Sorted by name, today's file falls after the kept dated files and before lain.txt, since
        // digits sort before letters; the two oldest dated files must be gone.
        assertEquals(Arrays.asList("2020-01-03.jsonl", "2020-01-04.jsonl", hariIni, "lain.txt"), Arrays.asList(sisa));
    }

    @Test
    public void dataDibersihkan() throws Throwable {
        Lingkungan.kirim("{\"id\":1,\"p\":\"catat\",\"d\":{\"s\":\"game\",\"k\":\"bersih\",\"data\":{\"skor\":5,\"token\":\"x\","
                + "\"surel\":\"a@b.example\",\"url\":\"https://studio.example/a?token=zz&x=1#f\",\"isi\":{\"refreshKu\":\"y\"}}}}");
        JSONObject d = new JSONObject(baris("\"bersih\"", 1).get(0)).getJSONObject("d");
        // Of five keys only skor, url and isi survive; url loses its token parameter and its
        // fragment, and isi loses refreshKu, leaving an empty object.
        assertEquals(3, d.length());
        assertEquals(5, d.getInt("skor"));
        assertEquals("https://studio.example/a?x=1", d.getString("url"));
        assertEquals(0, d.getJSONObject("isi").length());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void batasSeratusPerSepuluhDetikDanJumlahDibuangDilaporkanSekali() throws Throwable {
        // Jendela baru untuk sumber "game" (statik, bisa terisi tes lain).
        for (Object peta : new Object[]{EventLogger.rateLimiter.first, EventLogger.rateLimiter.second, EventLogger.rateLimiter.third}) {
            ((HashMap<?, ?>) peta).remove("game");
        }
        // 104 game messages go in without waiting for replies, then one more through
        // Lingkungan.kirim; 105 in one window with 100 logged leaves 5 dropped, the count checked
        // at the end, while source ui keeps its own window.
        for (int i = 0; i < 104; i++) WebViewTiruan.kirim("{\"id\":" + i + ",\"p\":\"catat\",\"d\":{\"s\":\"game\",\"k\":\"banyak\"}}");
        Lingkungan.kirim("{\"id\":104,\"p\":\"catat\",\"d\":{\"s\":\"game\",\"k\":\"banyak\"}}");
        Lingkungan.kirim("{\"id\":105,\"p\":\"catat\",\"d\":{\"s\":\"ui\",\"k\":\"lain\"}}");
        assertEquals(100, baris("\"banyak\"", 100).size());
        assertEquals(1, baris("\"lain\"", 1).size());
        // 10 dtk berlalu (jam dinding): geser awal jendela mundur.
        HashMap<String, Long> awal = (HashMap<String, Long>) EventLogger.rateLimiter.first;
        awal.put("game", awal.get("game") - 10000);
        // With the window start moved back by 10000 ms a new window opens, so ids 106 and 107 are
        // both logged, giving 100 + 2 lines.
        Lingkungan.kirim("{\"id\":106,\"p\":\"catat\",\"d\":{\"s\":\"game\",\"k\":\"banyak\"}}");
        Lingkungan.kirim("{\"id\":107,\"p\":\"catat\",\"d\":{\"s\":\"game\",\"k\":\"banyak\"}}");
        assertEquals(102, baris("\"banyak\"", 102).size());
        List<String> dibuang = baris("\"dibuang\"", 1);
        // Exactly one dibuang line is written, carrying the source and its dropped count.
        assertEquals(1, dibuang.size());
        assertEquals("{\"sumber\":\"game\",\"baris\":5}", new JSONObject(dibuang.get(0)).getJSONObject("d").toString());
    }
}
