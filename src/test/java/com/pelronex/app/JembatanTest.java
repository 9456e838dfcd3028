/*
 * Sends page messages through Lingkungan and checks the exact JSON replies, error codes and
 * events, and that events are held back until the page has sent a message, a state a reload
 * clears.
 */
package com.pelronex.app;

import android.view.WindowManager;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Lingkungan;
import stub.ServerApiTiruan;
import stub.WebViewTiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Pesan halaman ke dgPonsel dan balasannya; event ke halaman.
@RunWith(RobolectricTestRunner.class)
public class JembatanTest {
    static String kirim(String pesan) throws Throwable {
        // Returns the reply as a string so tests compare exact key order and content.
        return Lingkungan.kirim(pesan).toString();
    }

    @Test
    public void perintahDijawabOkAtauGalat() throws Throwable {
        ServerApiTiruan server = new ServerApiTiruan();
        MainActivity a = Lingkungan.mulai(server, 120).get();
        // A known command name with an object body can still fail with its own code, here
        // tidak_ada; an unknown name, a non-object body such as 5, and truncated JSON each map to
        // a distinct code.
        assertEquals("{\"id\":1,\"ok\":false,\"galat\":\"tidak_ada\"}", kirim("{\"id\":1,\"p\":\"lab\",\"d\":{}}"));
        assertEquals("{\"id\":2,\"ok\":false,\"galat\":\"perintah_tidak_dikenal\"}", kirim("{\"id\":2,\"p\":\"nope\",\"d\":{}}"));
        assertEquals("{\"id\":3,\"ok\":false,\"galat\":\"isi_salah\"}", kirim("{\"id\":3,\"p\":\"lab\",\"d\":5}"));
        assertEquals("{\"id\":4,\"ok\":false,\"galat\":\"isi_salah\"}", kirim("{\"id\":4,\"p\":\"lab\",\"d\":{"));
        // Tanpa d: isi kosong, pemeriksaan perintah sendiri yang menolak.
        assertEquals("{\"id\":5,\"ok\":false,\"galat\":\"isi_salah\"}", kirim("{\"id\":5,\"p\":\"catat\"}"));
        // rahasia with on true answers ok and sets FLAG_SECURE on the activity window.
        assertEquals("{\"id\":6,\"ok\":true,\"hasil\":{\"ok\":true}}", kirim("{\"id\":6,\"p\":\"rahasia\",\"d\":{\"on\":true}}"));
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Tanpa id yang terbaca: tidak dibalas.
        int sebelum = WebViewTiruan.balasan.size();
        WebViewTiruan.kirim("bukan json");
        Lingkungan.putar(100);
        // The reply list is copied before taking the sublist of what arrived after the bad
        // message; every new entry must be an event, never a reply.
        for (String b : new ArrayList<>(WebViewTiruan.balasan).subList(sebelum, WebViewTiruan.balasan.size())) {
            assertTrue(b.startsWith("{\"ev\""));
        }
        // Penangan yang gagal tak terduga: "gagal" dan dicatat.
        a.jsBridge.commandHandlers.put("lab", (Function2<Object, Object, Object>) (d, c) -> {
            throw new IllegalStateException("rusak");
        });
        assertEquals("{\"id\":7,\"ok\":false,\"galat\":\"gagal\"}", kirim("{\"id\":7,\"p\":\"lab\",\"d\":{}}"));
        assertTrue(MulaiAplikasiTest.log(a).contains(
                "\"k\":\"galat\",\"d\":{\"sebab\":\"perintah\",\"p\":\"lab\",\"jenis\":\"IllegalStateException\"}"));
        server.berhenti();
    }

    @Test
    public void eventSetelahPesanPertamaKembaliDanAwal() throws Throwable {
        ServerApiTiruan server = new ServerApiTiruan();
        MainActivity a = Lingkungan.mulai(server, 120).get();
        a.getOnBackPressedDispatcher().onBackPressed();
        a.onConfigurationChanged(a.getResources().getConfiguration());
        Lingkungan.putar(50);
        // Back and a configuration change before any page message send nothing at all.
        assertTrue(WebViewTiruan.balasan.isEmpty());
        kirim("{\"id\":1,\"p\":\"lab\",\"d\":{}}");
        a.getOnBackPressedDispatcher().onBackPressed();
        Lingkungan.putar(50);
        assertEquals(1, Lingkungan.event("kembali").size());
        // Once the page has spoken, back goes to the page as a kembali event and the activity
        // keeps running.
        assertTrue(!a.isFinishing());
        // The earlier configuration change was not queued: no layar event exists until awal, which
        // then sends inset, layar matching buildScreenInfo, and latar with depan true.
        assertEquals(0, Lingkungan.event("layar").size());
        JSONObject awal = Lingkungan.kirim("{\"id\":2,\"p\":\"awal\",\"d\":{}}");
        assertTrue(awal.getBoolean("ok"));
        Lingkungan.putar(50);
        assertEquals(1, Lingkungan.event("inset").size());
        assertEquals(a.buildScreenInfo().toString(), Lingkungan.event("layar").get(0).toString());
        assertEquals("{\"depan\":true}", Lingkungan.event("latar").get(0).toString());
        // Halaman dimuat ulang: jembatan tidak siap lagi sampai pesan berikutnya.
        WebViewTiruan.muat(a.webView);
        a.getOnBackPressedDispatcher().onBackPressed();
        Lingkungan.putar(50);
        assertEquals(1, Lingkungan.event("kembali").size());
        server.berhenti();
    }
}
