/*
 * Runs live sessions end to end against the fake API server: signing in through simpanMasuk,
 * starting with mulaiLive, then watching heartbeat events delivered to the page, the foreground
 * service's notification, token refresh on 401, and the single fgs stop line logged for each way
 * the service ends. Setup opens the server session and grants notification permission; teardown
 * destroys any leftover service and clears static state.
 */
package com.pelronex.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bridge.DeviceId;
import app.bridge.EventLogger;
import stub.Lingkungan;
import stub.ServerApiTiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Sesi live (mulaiLive, LayananLive, detak, selesaiLive) terhadap server API tiruan.
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * The same session id opens the server session, goes into the mulaiLive body and forms the
     * heartbeat URL.
     */
    private static final String SESI = "0f8c2a4e-1b7d-4c39-9e21-5a6b7c8d9e0f";
    private ServerApiTiruan server;
    private ActivityController<MainActivity> c;
    private MainActivity a;
    /**
     * Incremented before each message, so ids run 1, 2, 3 within a test.
     */
    private int id;

    @Before
    public void mulai() throws Throwable {
        server = new ServerApiTiruan();
        c = Lingkungan.mulai(server, 120);
        a = c.get();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        server.bukaSesi(SESI);
    }

    @After
    public void henti() throws Exception {
        if (Lingkungan.layanan != null) Lingkungan.layanan.destroy();
        Lingkungan.layanan = null;
        // Baris log fgs dari onDestroy ditulis di thread latar: tunggu sebelum tes berikutnya mulai.
        EventLogger.executor.submit(() -> {}).get();
        // liveSession is static and must not carry into the next test.
        DeviceId.liveSession = null;
        server.berhenti();
    }

    private JSONObject kirim(String p, String d) throws Throwable {
        return Lingkungan.kirim("{\"id\":" + (++id) + ",\"p\":\"" + p + "\",\"d\":" + d + "}");
    }

    private void masuk(String akses) throws Throwable {
        JSONObject m = server.masuk();
        // A non-null akses replaces the server's access token, so the first authenticated call can
        // meet an unknown token.
        kirim("simpanMasuk", new JSONObject().put("refresh", m.getString("refresh"))
                .put("access", akses != null ? akses : m.getString("access")).put("accessExpiresIn", 900).toString());
    }

    private JSONObject mulaiLive() throws Throwable {
        JSONObject hasil = kirim("mulaiLive", "{\"sesi\":\"" + SESI + "\",\"game\":\"kuis\",\"detak\":{\"url\":\""
                + server.alamat() + "/v1/sessions/" + SESI + "/detak\",\"tiapMs\":20000}}");
        Lingkungan.putar(50);
        return hasil;
    }

    /** Tunggu event detak sesudah n event pertama yang kuncinya bernilai itu; hasil: jumlah event sampai dengannya. */
    private int detak(int n, String kunci, Object nilai) throws Exception {
        for (int i = 0; i < 500; i++, Lingkungan.putar(20)) {
            List<JSONObject> e = Lingkungan.event("detak");
            for (int j = n; j < e.size(); j++) if (String.valueOf(nilai).equals(String.valueOf(e.get(j).opt(kunci)))) return j + 1;
        }
        throw new AssertionError("tidak ada detak " + kunci + "=" + nilai);
    }

    private String teks(int notifId) {
        Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(notifId);
        // null when no notification with that id is posted.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private List<String> logFgsBerhenti() throws Exception {
        Lingkungan.putar(100);
        List<String> hasil = new ArrayList<>();
        for (String b : Lingkungan.barisLog(a)) {
            JSONObject d = new JSONObject(b).getJSONObject("d");
            // Keeps the sebab of each fgs line whose aktif is false, in log order.
            if (b.contains("\"k\":\"fgs\"") && !d.getBoolean("aktif")) hasil.add(d.getString("sebab"));
        }
        return hasil;
    }

    @Test
    public void mulaiLiveMenjalankanLayananDanDetakSampaiKeHalaman() throws Throwable {
        masuk(null);
        assertTrue(mulaiLive().getBoolean("ok"));
        detak(0, "ok", true);
        assertEquals("{\"ok\":true,\"status\":\"aktif\",\"terlihat\":true,\"tunda\":0}", Lingkungan.event("detak").get(0).toString());
        assertTrue(server.detak.get() >= 1);
        LayananLive s = Lingkungan.layanan.get();
        // The service runs in the foreground with notification 7101 showing the notif_live text.
        assertEquals(7101, shadowOf(s).getLastForegroundNotificationId());
        assertEquals(a.getString(R.string.notif_live),
                shadowOf(s).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(LayananLive.isRunning);
    }

    @Test
    public void sesiBerakhirDiServerMenghentikanLayanan() throws Throwable {
        masuk(null);
        mulaiLive();
        detak(0, "ok", true);
        server.akhiriSesi(SESI);
        // After the server ends the session, the next heartbeat reports sesi_tidak_ada, which
        // clears the live session, the service and its instance and logs one stop.
        LayananLive.wakeHeartbeat();
        int n = detak(0, "kode", "sesi_tidak_ada");
        assertNull(DeviceId.liveSession);
        assertNull(Lingkungan.layanan);
        assertNull(LayananLive.instance);
        assertEquals(List.of("sesi_tidak_ada"), logFgsBerhenti());
        // Sesi yang sudah tidak ada di aplikasi saat detak berikutnya juga menghentikan layanan.
        server.bukaSesi(SESI);
        mulaiLive();
        n = detak(n, "ok", true);
        // Passing n skips events already matched, so only a beat after this point counts.
        DeviceId.liveSession = null;
        LayananLive.wakeHeartbeat();
        detak(n, "kode", "sesi_tidak_ada");
        assertEquals(List.of("sesi_tidak_ada", "sesi_tidak_ada"), logFgsBerhenti());
        assertNull(Lingkungan.layanan);
    }

    @Test
    public void tundaMengubahTeksNotifikasi() throws Throwable {
        masuk(null);
        mulaiLive();
        server.sesi.get(SESI).put("tunda", 5000);
        // A tunda of 5000 switches the notification to notif_tunda; setting it back to 0 restores
        // notif_live.
        int n = detak(0, "tunda", 5000);
        assertEquals(a.getString(R.string.notif_tunda), teks(7101));
        server.sesi.get(SESI).put("tunda", 0);
        LayananLive.wakeHeartbeat();
        detak(n, "tunda", 0);
        assertEquals(a.getString(R.string.notif_live), teks(7101));
    }

    @Test
    public void akses401DiperbaruiSekaliLaluDetakBerhasil() throws Throwable {
        masuk("ak_tidak_dikenal_server");
        server.catatan.clear();
        mulaiLive();
        detak(0, "ok", true);
        String jalur = "POST /v1/sessions/" + SESI + "/detak";
        // The unknown access token gets a 401, answered by exactly one refresh and one retried
        // heartbeat, as the first three recorded requests show.
        assertEquals(List.of(jalur, "POST /v1/auth/refresh", jalur), new ArrayList<>(server.catatan).subList(0, 3));
    }

    @Test
    public void tiapCaraBerhentiMencatatSatuFgs() throws Throwable {
        masuk(null);
        mulaiLive();
        detak(0, "ok", true);
        // selesaiLive saat aplikasi di latar: kabar 7102 "notif_selesai".
        c.pause().stop();
        assertTrue(kirim("selesaiLive", "{\"kabar\":true}").getBoolean("ok"));
        Lingkungan.putar(50);
        assertNull(Lingkungan.layanan);
        assertNull(DeviceId.liveSession);
        assertEquals(a.getString(R.string.notif_selesai), teks(7102));
        c.start().resume();

        mulaiLive();
        // Each following stop uses one route, system timeout, task removal, then direct destroy,
        // and each adds one stop reason after selesai.
        LayananLive.instance.onTimeout(0, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        detak(0, "kode", "batas_waktu");
        mulaiLive();
        assertNotNull(Lingkungan.layanan);
        LayananLive.instance.onTaskRemoved(null);
        Lingkungan.putar(50);
        mulaiLive();
        Lingkungan.layanan.destroy();
        Lingkungan.layanan = null;
        assertEquals(List.of("selesai", "batas_waktu", "tugas_ditutup", "dihancurkan"), logFgsBerhenti());
    }
}
