/*
 * Starts MainActivity against ServerApiTiruan and checks how the WebView is set up, the bridge
 * listener and its allowed origin, the first page load, service-worker interception and the
 * open/close lifecycle log entries. It then drives the controller through pause, stop and destroy
 * and checks that the WebView is destroyed and the activity's field is cleared. The static log
 * helper is shared with NavigasiTest.
 */
package com.pelronex.app;

import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.Lingkungan;
import stub.ServerApiTiruan;
import stub.WebViewTiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Mulai aplikasi sampai halaman dimuat, lalu tutup.
@RunWith(RobolectricTestRunner.class)
public class MulaiAplikasiTest {
    @Test
    public void webViewDibangunJembatanTerdaftarHalamanDimuatLaluDitutup() throws Exception {
        ServerApiTiruan server = new ServerApiTiruan();
        ActivityController<MainActivity> c = Lingkungan.mulai(server, 120);
        MainActivity a = c.get();
        WebView wv = Lingkungan.cariWebView(a.getWindow().getDecorView());
        // Identity check: the WebView found in the view tree must be the same object the activity
        // keeps in its webView field.
        assertTrue(wv == a.webView);
        WebSettings s = wv.getSettings();
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled());
        // File and content access must be off, and media may play without a user gesture.
        assertFalse(s.getAllowFileAccess() || s.getAllowContentAccess() || s.getMediaPlaybackRequiresUserGesture());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, s.getMixedContentMode());
        assertEquals(100, s.getTextZoom());
        assertTrue(s.getUserAgentString().endsWith("Chrome/120.0.0.0 Mobile Safari/537.36 StudioHP/3021001"));
        assertEquals("dgPonsel", WebViewTiruan.namaPendengar);
        // The listener is allowed only for the app's own origin.
        assertEquals(Arrays.asList("https://hp.studio.example"), WebViewTiruan.asalPendengar);
        assertEquals("https://hp.studio.example/hp.html", shadowOf(wv).getLastLoadedUrl());
        assertEquals(200, WebViewTiruan.muat(wv));
        // Service worker: tanpa akses berkas/konten, dijawab lewat WebRequestHandler yang sama.
        assertEquals(Boolean.FALSE, WebViewTiruan.swAksesBerkas);
        assertEquals(Boolean.FALSE, WebViewTiruan.swAksesKonten);
        // A service-worker request to the app's origin is answered locally with status 200.
        WebResourceResponse sw = WebViewTiruan.klienSw.shouldInterceptRequest(
                WebViewTiruan.permintaan("https://hp.studio.example/hp.html", "GET", false));
        assertEquals(200, sw.getStatusCode());
        // A null result for another origin leaves the request to the normal network path.
        assertNull(WebViewTiruan.klienSw.shouldInterceptRequest(
                WebViewTiruan.permintaan("https://lain.example/sw.js", "GET", false)));
        assertTrue(log(a).contains("\"k\":\"siklus\",\"d\":{\"tahap\":\"buka\",\"versi\":\"3.21.1\""));
        c.pause().stop().destroy();
        assertTrue(shadowOf(wv).wasDestroyCalled());
        // Destroying the activity must clear its webView field as well as destroy the view.
        assertNull(a.webView);
        assertTrue(log(a).contains("\"k\":\"siklus\",\"d\":{\"tahap\":\"tutup\",\"live\":false}"));
        server.berhenti();
    }

    static String log(MainActivity a) throws Exception {
        // Runs the loop 50 ms so pending log writes land, then joins the lines and turns
        // JSON-escaped slashes back into plain ones so callers can match URLs literally.
        Lingkungan.putar(50);
        return String.join("\n", Lingkungan.barisLog(a)).replace("\\/", "/");
    }
}
