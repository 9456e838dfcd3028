/*
 * Checks how the app's WebViewClient and WebRequestHandler answer requests for local content:
 * which hosts, schemes and methods are served, the status, MIME type, encoding and cache headers
 * returned, the CORS header added for the arcade host, and the empty 404 given for anything
 * refused.
 */
package com.pelronex.app;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.bridge.ContentSource;
import app.util.WebRequestHandler;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Lingkungan;
import stub.ServerApiTiruan;
import stub.WebViewTiruan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// Konten lokal hp.studio.example dan arcade.studio.example lewat WebViewClient aplikasi.
@RunWith(RobolectricTestRunner.class)
public class KontenLokalTest {
    static WebResourceResponse minta(WebView wv, String url, String metode) {
        // Goes through the client the activity installed on its WebView, read back from the
        // Robolectric shadow, so the test covers the real wiring.
        return shadowOf(wv).getWebViewClient().shouldInterceptRequest(wv, WebViewTiruan.permintaan(url, metode, false));
    }

    static void periksa(WebResourceResponse r, int status, String mime, String enc, Map<String, String> kepala) {
        assertEquals(status, r.getStatusCode());
        assertEquals(mime, r.getMimeType());
        assertEquals(enc, r.getEncoding());
        // Map equality compares entries regardless of order, so the header maps must match
        // exactly, with no extra header.
        assertEquals(kepala, r.getResponseHeaders());
    }

    static final Map<String, String> SIMPAN_TIDAK = Collections.singletonMap("cache-control", "no-store");
    /**
     * Same no-store header; the arcade host adds access-control-allow-origin *.
     */
    static final Map<String, String> SIMPAN_TIDAK_CORS = Map.of("cache-control", "no-store", "access-control-allow-origin", "*");

    @Test
    public void halamanDariAsetDgUiDanGameDariDgGameDenganCors() throws Exception {
        ServerApiTiruan server = new ServerApiTiruan();
        MainActivity a = Lingkungan.mulai(server, 120).get();
        WebView wv = a.webView;
        WebResourceResponse hp = minta(wv, "https://HP.studio.example/hp.html", "GET");
        periksa(hp, 200, "text/html", "utf-8", SIMPAN_TIDAK);
        assertArrayEquals(a.getAssets().open("dg-ui/hp.html").readAllBytes(), hp.getData().readAllBytes());
        // HEAD is served like GET, and the arcade root maps to dg-game/index.html.
        WebResourceResponse game = minta(wv, "https://arcade.studio.example/", "HEAD");
        periksa(game, 200, "text/html", "utf-8", SIMPAN_TIDAK_CORS);
        assertArrayEquals(a.getAssets().open("dg-game/index.html").readAllBytes(), game.getData().readAllBytes());
        // A foreign host returns null, leaving the WebView to load it normally.
        assertNull(minta(wv, "https://cdn.lain.example/hp.html", "GET"));
        server.berhenti();
    }

    @Test
    public void penolakanDijawab404KosongTanpaSimpan() throws Exception {
        ServerApiTiruan server = new ServerApiTiruan();
        WebView wv = Lingkungan.mulai(server, 120).get().webView;
        // Plain http, an encoded dot-dot segment, an encoded NUL byte, POST, and a missing file
        // must each give 404 text/plain with an empty body.
        String[][] kasus = {
                {"http://hp.studio.example/hp.html", "GET"},
                {"https://hp.studio.example/a/%2e%2e/hp.html", "GET"},
                {"https://hp.studio.example/hp.html%00", "GET"},
                {"https://hp.studio.example/hp.html", "POST"},
                {"https://hp.studio.example/tidak-ada.css", "GET"},
        };
        for (String[] k : kasus) {
            WebResourceResponse r = minta(wv, k[0], k[1]);
            periksa(r, 404, "text/plain", "utf-8", SIMPAN_TIDAK);
            assertEquals(-1, r.getData().read());
        }
        // The arcade host keeps its CORS header even on 404.
        periksa(minta(wv, "https://arcade.studio.example/tidak-ada.js", "GET"), 404, "text/plain", "utf-8", SIMPAN_TIDAK_CORS);
        server.berhenti();
    }

    @Test
    public void jenisDanCacheDariFolder() throws Exception {
        File akar = Files.createTempDirectory("konten").toFile();
        File luar = Files.createTempFile("luar", ".js").toFile();
        // Each file holds its own name; the set covers an upper-case extension, a space in a
        // subfolder, glTF, JSON and a dot-file with no known type.
        for (String nama : new String[]{"app.JS", "img/a b.png", "peta.gltf", "tampilan.json", ".htaccess"}) {
            File f = new File(akar, nama);
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), nama);
        }
        // The symlink lives inside the root but points at a temp file outside it.
        Files.createSymbolicLink(new File(akar, "tautan.js").toPath(), luar.toPath());
        WebRequestHandler w = new WebRequestHandler();
        w.extra = new ContentSource(akar);
        String dasar = "https://arcade.studio.example/";
        // Folder content is sent with no-cache plus CORS, except JSON, which gets no-store.
        Map<String, String> ulang = Map.of("cache-control", "no-cache", "access-control-allow-origin", "*");
        // A request with a null method is served; app.JS maps to text/javascript, so the extension
        // match ignores case.
        periksa(w.shouldInterceptRequest(WebViewTiruan.permintaan(dasar + "app.JS", null, false)), 200, "text/javascript", "utf-8", ulang);
        // %20 in the URL is decoded to the space in the file name.
        InputStream isi = w.shouldInterceptRequest(WebViewTiruan.permintaan(dasar + "img/a%20b.png", "GET", false)).getData();
        assertEquals("img/a b.png", new String(isi.readAllBytes()));
        // Binary types such as png and octet-stream carry a null encoding.
        periksa(w.shouldInterceptRequest(WebViewTiruan.permintaan(dasar + "img/a%20b.png", "GET", false)), 200, "image/png", null, ulang);
        periksa(w.shouldInterceptRequest(WebViewTiruan.permintaan(dasar + "peta.gltf", "GET", false)), 200, "model/gltf+json", "utf-8", ulang);
        periksa(w.shouldInterceptRequest(WebViewTiruan.permintaan(dasar + "tampilan.json", "GET", false)), 200, "application/json", "utf-8", SIMPAN_TIDAK_CORS);
        periksa(w.shouldInterceptRequest(WebViewTiruan.permintaan(dasar + ".htaccess", "GET", false)), 200, "application/octet-stream", null, ulang);
        // Folder dan tautan ke luar akar: 404.
        assertEquals(404, w.shouldInterceptRequest(WebViewTiruan.permintaan(dasar + "img", "GET", false)).getStatusCode());
        assertEquals(404, w.shouldInterceptRequest(WebViewTiruan.permintaan(dasar + "tautan.js", "GET", false)).getStatusCode());
    }
}
