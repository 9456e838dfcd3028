/*
 * Exercises notification commands through the bridge, kabar to post one and kabarAtur to switch
 * them on or off and optionally run a check, plus the PeriksaKabar job service, with notification
 * permission, live session and server responses set per test. Shadows of NotificationManager and
 * JobScheduler expose posted notifications and the pending job.
 */
package com.pelronex.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import app.bridge.DeviceId;
import app.bridge.LiveInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.Lingkungan;
import stub.ServerApiTiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Kabar dari halaman, kabarAtur, pengecekan kabar dan job PeriksaKabar.
@RunWith(RobolectricTestRunner.class)
public class KabarTest {
    private ServerApiTiruan server;
    private MainActivity a;

    @Before
    public void mulai() throws Exception {
        server = new ServerApiTiruan();
        ActivityController<MainActivity> c = Lingkungan.mulai(server, 120);
        a = c.get();
    }

    @After
    public void selesai() {
        // liveSession is static, so it is cleared here to keep one test's live state from reaching
        // the next.
        DeviceId.liveSession = null;
        server.berhenti();
    }

    private void izinkan() {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private List<Notification> notif() {
        return shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private JobInfo job() {
        // The job registered under id 7301, or null when none is pending.
        return shadowOf(a.getSystemService(JobScheduler.class)).getPendingJob(7301);
    }

    private static JSONObject hasil(JSONObject balasan) throws Exception {
        return balasan.getJSONObject("hasil");
    }

    @Test
    public void kabarDariHalamanTampilDiKanalKabar() throws Throwable {
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("live"));
        assertNotNull(nm.getNotificationChannel("kabar"));
        izinkan();
        JSONObject r = hasil(Lingkungan.kirim("{\"id\":1,\"p\":\"kabarAtur\",\"d\":{\"aktif\":true}}"));
        assertTrue(r.getBoolean("aktif"));
        assertEquals("diizinkan", r.getString("izin"));
        // Enabling schedules the periodic job with a 3600000 ms interval, one hour.
        assertEquals(3600000L, job().getIntervalMillis());
        r = hasil(Lingkungan.kirim("{\"id\":2,\"p\":\"kabar\",\"d\":{\"judul\":\"Skor\\nbaru\",\"isi\":\"10 besar\","
                + "\"tautan\":\"https://studio.example/skor\"}}"));
        assertTrue(r.getBoolean("tampil"));
        Notification n = notif().get(0);
        assertEquals("kabar", n.getChannelId());
        // A newline in the title is shown as a single space.
        assertEquals("Skor baru", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10 besar", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void periksaMencatatDuluLaluMenampilkanPalingBanyakTigaYangBaru() throws Throwable {
        izinkan();
        server.data.put("/v1/publik/pengumuman", "{\"pengumuman\":{\"id\":1,\"judul\":\"Satu\"}}");
        server.data.put("/v1/publik/game-baru", "{\"items\":[{\"kode\":\"ular\",\"nama\":\"Ular\",\"dibuka\":\"1\"}]}");
        String atur = "{\"id\":%d,\"p\":\"kabarAtur\",\"d\":{\"aktif\":true,\"periksa\":true}}";
        // The first check only records what the server lists, announcement 1 and game ular, as
        // seen and shows nothing.
        assertEquals(0, hasil(Lingkungan.kirim(String.format(atur, 1))).getInt("tampil"));
        assertTrue(notif().isEmpty());
        server.data.put("/v1/publik/pengumuman", "{\"pengumuman\":{\"id\":2,\"judul\":\"Dua\"}}");
        server.data.put("/v1/publik/game-baru", "{\"items\":[{\"kode\":\"ular\",\"nama\":\"Ular\",\"dibuka\":\"1\"},"
                + "{\"kode\":\"catur\",\"nama\":\"Catur\",\"dibuka\":\"2\"},{\"kode\":\"dam\",\"nama\":\"Dam\",\"dibuka\":\"3\"}]}");
        server.data.put("/v1/app/versi", "{\"android\":{\"versionCode\":3022000,\"versi\":\"3.22.0\"}}");
        // Second check: announcement 2, games catur and dam and version 3022000 are four new
        // items, yet at most three are shown, the announcement first.
        assertEquals(3, hasil(Lingkungan.kirim(String.format(atur, 2))).getInt("tampil"));
        assertEquals(3, notif().size());
        assertEquals("Dua", notif().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Butir keempat sudah tercatat dilihat: tidak muncul di pengecekan berikutnya.
        assertEquals(0, hasil(Lingkungan.kirim(String.format(atur, 3))).getInt("tampil"));
    }

    @Test
    public void kabarMatiSaatLiveDanTautanDitolak() throws Throwable {
        izinkan();
        Lingkungan.kirim("{\"id\":1,\"p\":\"kabarAtur\",\"d\":{\"aktif\":true}}");
        assertNotNull(job());
        // Turning off with periksa true runs no check, reports tampil 0 and cancels the pending
        // job.
        JSONObject r = hasil(Lingkungan.kirim("{\"id\":2,\"p\":\"kabarAtur\",\"d\":{\"aktif\":false,\"periksa\":true}}"));
        assertFalse(r.getBoolean("aktif"));
        assertEquals(0, r.getInt("tampil"));
        assertNull(job());
        String kabar = "{\"id\":%d,\"p\":\"kabar\",\"d\":{\"judul\":\"Hai\"%s}}";
        r = hasil(Lingkungan.kirim(String.format(kabar, 3, "")));
        // While switched off, kabar is refused with alasan mati.
        assertEquals("mati", r.getString("alasan"));
        Lingkungan.kirim("{\"id\":4,\"p\":\"kabarAtur\",\"d\":{\"aktif\":true}}");
        // A live session blocks kabar even when enabled: tampil false with alasan live.
        DeviceId.liveSession = new LiveInfo("s", "g", "u", 25000);
        r = hasil(Lingkungan.kirim(String.format(kabar, 5, "")));
        assertFalse(r.getBoolean("tampil"));
        assertEquals("live", r.getString("alasan"));
        DeviceId.liveSession = null;
        // A link on another host makes the reply carry url_ditolak, and no notification is posted
        // anywhere in this test.
        r = Lingkungan.kirim(String.format(kabar, 6, ",\"tautan\":\"https://jahat.example/x\""));
        assertTrue(r.toString(), r.toString().contains("url_ditolak"));
        assertTrue(notif().isEmpty());
    }

    @Test
    public void jobHanyaMemeriksaSaatAktifDanTanpaLive() throws Throwable {
        PeriksaKabar s = Robolectric.buildService(PeriksaKabar.class).create().get();
        // The service is built directly and called with null parameters; false means no work
        // started, first because the dg_kabar preference aktif is unset, then because a live
        // session exists.
        assertFalse(s.onStartJob(null));
        a.getSharedPreferences("dg_kabar", 0).edit().putBoolean("aktif", true).commit();
        DeviceId.liveSession = new LiveInfo("s", "g", "u", 25000);
        assertFalse(s.onStartJob(null));
        DeviceId.liveSession = null;
        // Neither refused run touched the server; the third run returns true and works in the
        // background, so the loop polls up to 500 rounds of 20 ms for jobFinished.
        assertFalse(server.catatan.contains("GET /v1/app/versi"));
        assertTrue(s.onStartJob(null));
        for (int i = 0; i < 500 && !shadowOf(s).getIsJobFinished(); i++) Lingkungan.putar(20);
        assertTrue(shadowOf(s).getIsJobFinished());
        assertTrue(server.catatan.toString(), server.catatan.contains("GET /v1/app/versi"));
        // A finished run has fetched the version endpoint and set sudahAwal in dg_kabar.
        assertTrue(a.getSharedPreferences("dg_kabar", 0).getBoolean("sudahAwal", false));
    }
}
