/*
 * Calls the WebViewClient and WebChromeClient that MainActivity installs, reached through
 * Robolectric shadows, with fake requests built by WebViewTiruan. The tests cover which
 * navigations stay in the WebView, open externally or are blocked, load-error logging, renderer
 * loss and the rebuild that follows it, and camera permission requests. buka, minta, galat and
 * hilang build the fake inputs, and MulaiAplikasiTest.log reads the resulting log lines.
 */
package com.pelronex.app;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.DeviceId;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Lingkungan;
import stub.ServerApiTiruan;
import stub.WebViewTiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Navigasi, galat muat, proses gambar hilang, dan izin kamera.
@RunWith(RobolectricTestRunner.class)
public class NavigasiTest {
    private ServerApiTiruan server;
    private MainActivity a;

    @Before
    public void mulai() throws Exception {
        server = new ServerApiTiruan();
        a = Lingkungan.mulai(server, 120).get();
    }

    @After
    public void selesai() {
        server.berhenti();
    }

    static WebViewClient klien(WebView wv) {
        return shadowOf(wv).getWebViewClient();
    }

    static boolean buka(WebView wv, String url, boolean utama) {
        // Android semantics apply: true means the WebView does not load the URL itself and false
        // lets it load in place. utama marks a main-frame request.
        return klien(wv).shouldOverrideUrlLoading(wv, WebViewTiruan.permintaan(url, "GET", utama));
    }

    @Test
    public void asalSendiriTetapTautanIzinKeLuarLainnyaDitolakDanGalatMuatDicatat() throws Exception {
        WebView wv = a.webView;
        assertFalse(buka(wv, "https://hp.studio.example/lain.html", true));
        // A mixed-case host with an explicit default port is handed to an external app. The intent
        // URL has a lowercase host, no port and the same encoded query.
        assertTrue(buka(wv, "https://WA.me:443/628123?t=a%20b", true));
        Intent luar = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, luar.getAction());
        assertTrue(luar.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://wa.me/628123?t=a%20b", luar.getDataString());
        assertTrue(buka(wv, "https://jahat.example/x", true));
        assertTrue(buka(wv, "intent:#Intent;end", true));
        // Null here proves that neither the foreign https origin nor the intent: URL started any
        // activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Bingkai anak: about:srcdoc dan https boleh, http tidak.
        assertFalse(buka(wv, "about:srcdoc", false));
        assertFalse(buka(wv, "https://peta.example/embed", false));
        assertTrue(buka(wv, "http://iklan.example/", false));
        // The first error is for the main frame and the second for a subresource. Only the first
        // should be logged.
        klien(wv).onReceivedError(wv, WebViewTiruan.permintaan("https://hp.studio.example/hp.html", "GET", true), galat(-6));
        klien(wv).onReceivedError(wv, WebViewTiruan.permintaan("https://hp.studio.example/a.js", "GET", false), galat(-2));
        String log = MulaiAplikasiTest.log(a);
        assertTrue(log.contains("\"k\":\"navigasi_ditolak\",\"d\":{\"utama\":true,\"asal\":\"https://jahat.example\"}"));
        assertTrue(log.contains("\"k\":\"navigasi_ditolak\",\"d\":{\"utama\":true,\"asal\":\"intent\"}"));
        assertTrue(log.contains("\"k\":\"navigasi_ditolak\",\"d\":{\"utama\":false,\"asal\":\"http://iklan.example\"}"));
        // Hanya galat bingkai utama; kode dibuang pembersih log (kunci sensitif).
        assertEquals(1, log.split("\\{\"sebab\":\"muat_tampilan\"}", -1).length - 1);
    }

    @Test
    public void prosesGambarHilangDicatatDanWebViewDibangunUlang() throws Exception {
        // Clears the shared crash list under its lock so losses recorded by earlier tests do not
        // count toward the four losses in this one.
        synchronized (DeviceId.crashWindow) {
            DeviceId.crashWindow.events.clear();
        }
        // WebView lain: hanya dicatat, tampilan utama tetap.
        WebView lain = new WebView(a);
        WebView utama = a.webView;
        // Returning true marks the loss as handled. Because the lost view is not the main one,
        // a.webView must stay unchanged.
        assertTrue(klien(utama).onRenderProcessGone(lain, hilang(false)));
        assertTrue(a.webView == utama);
        // Each pass destroys and detaches the main view and nulls the field. Idling the main
        // looper then runs the posted rebuild, except on the fourth loss.
        for (int i = 1; i <= 4; i++) {
            WebView wv = a.webView;
            assertTrue(klien(wv).onRenderProcessGone(wv, hilang(true)));
            assertTrue(shadowOf(wv).wasDestroyCalled());
            assertNull(wv.getParent());
            assertNull(a.webView);
            shadowOf(Looper.getMainLooper()).idle();
            // Kehilangan keempat dalam 60 detik: dibangun ulang setelah 5 detik.
            if (i == 4) {
                assertNull(a.webView);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            assertNotNull(a.webView);
            // The rebuilt view must be in the window, registered as the bridge listener and
            // loading the home page.
            assertTrue(a.webView == Lingkungan.cariWebView(a.getWindow().getDecorView()));
            assertTrue(a.webView == WebViewTiruan.webViewPendengar);
            assertEquals("https://hp.studio.example/hp.html", shadowOf(a.webView).getLastLoadedUrl());
        }
        String log = MulaiAplikasiTest.log(a);
        assertTrue(log.contains("{\"sebab\":\"proses_gambar_hilang\",\"crash\":false}"));
        // The fourth loss is logged with jumlah 4.
        assertTrue(log.contains("{\"sebab\":\"proses_gambar_hilang\",\"crash\":true,\"jumlah\":4,\"game\":null}"));
    }

    @Test
    public void kameraHanyaUntukAsalSendiriDenganIzinCamera() throws Exception {
        String video = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
        // Denied while the app lacks the CAMERA permission.
        assertNull(minta(a, "https://hp.studio.example", video));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(Arrays.asList(video), Arrays.asList(minta(a, "https://hp.studio.example", video)));
        assertNull(minta(a, "https://lain.example", video));
        // Asking for audio together with video makes the whole request denied, not partly granted.
        assertNull(minta(a, "https://hp.studio.example", video, PermissionRequest.RESOURCE_AUDIO_CAPTURE));
    }

    /** Minta izin lewat klien Chrome aplikasi; yang diberikan, atau null bila ditolak. */
    static String[] minta(MainActivity a, String asal, String... sumber) {
        // hasil[0] receives what grant() was given and hasil[1] marks deny(). The array lets the
        // anonymous class write results out.
        String[][] hasil = new String[2][];
        shadowOf(a.webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(asal); }
            @Override public String[] getResources() { return sumber; }
            @Override public void grant(String[] r) { hasil[0] = r; }
            @Override public void deny() { hasil[1] = new String[0]; }
        });
        // Exactly one of grant or deny must be called.
        assertTrue((hasil[0] == null) != (hasil[1] == null));
        return hasil[0];
    }

    static WebResourceError galat(int kode) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return kode; }
            @Override public CharSequence getDescription() { return "galat"; }
        };
    }

    static RenderProcessGoneDetail hilang(boolean crash) {
        return new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return crash; }
            // The exit priority is fixed at 0 and only didCrash varies.
            @Override public int rendererPriorityAtExit() { return 0; }
        };
    }
}
