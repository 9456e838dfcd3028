// Tiruan (stand-in) server API dan situs studio, di 127.0.0.1 pada port bebas. Mengerjakan sungguhan tiap
// titik yang dipanggil aplikasi: refresh token dengan rotasi (token refresh bekas atau asing: 401), detak sesi
// live dengan bearer token yang ia terbitkan (sesi yang sudah diakhiri atau tak dikenal: 404), data kabar publik,
// serta berkas rilis dan tampilan dari sebuah folder. Masuk (sign-in) dan membuka sesi dilakukan lewat metode
// Java oleh perintah mulai dan tes, yang memainkan peran halaman dan studio.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerApiTiruan {
    private final HttpServer server;
    private final SecureRandom acak = new SecureRandom();
    private final Set<String> refreshSah = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Long> aksesSah = new ConcurrentHashMap<>();
    /** Sesi live yang terbuka: id -> keadaan {status, terlihat, tunda, putar}. */
    public final Map<String, JSONObject> sesi = new ConcurrentHashMap<>();
    /** Jawaban GET per jalur (kabar publik); jalur tanpa isian dijawab 404. */
    public final Map<String, String> data = new ConcurrentHashMap<>();
    /** Folder berkas situs (app/rilis-apk.json, app/hp/...); boleh null. */
    public volatile File folderSitus;
    /** Jawaban paksa berikutnya untuk jalur tertentu (status saja), dipakai tes untuk cabang galat. */
    public final Map<String, List<Integer>> paksaStatus = new ConcurrentHashMap<>();
    /** Catatan permintaan "METODE jalur" yang diterima, berurutan. */
    public final List<String> catatan = Collections.synchronizedList(new ArrayList<>());
    public final AtomicInteger detak = new AtomicInteger();
    public volatile long umurAksesDetik = 900;

    public ServerApiTiruan() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::layani);
        server.start();
    }

    /** Alamat dasar, mis. http://127.0.0.1:40123 (tanpa garis miring akhir). */
    public String alamat() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void berhenti() {
        server.stop(0);
    }

    /** Masuk di studio: terbitkan refresh token baru beserta access token-nya. */
    public JSONObject masuk() throws JSONException {
        return terbitkan();
    }

    public void bukaSesi(String id) throws JSONException {
        sesi.put(id, new JSONObject().put("status", "aktif").put("terlihat", true).put("tunda", 0).put("putar", false));
    }

    public void akhiriSesi(String id) {
        sesi.remove(id);
    }

    private JSONObject terbitkan() throws JSONException {
        String refresh = "rf_" + token();
        String akses = "ak_" + token();
        refreshSah.add(refresh);
        aksesSah.put(akses, System.currentTimeMillis() + umurAksesDetik * 1000);
        return new JSONObject().put("refresh", refresh).put("access", akses).put("accessExpiresIn", umurAksesDetik);
    }

    private String token() {
        byte[] b = new byte[24];
        acak.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private void layani(HttpExchange x) throws IOException {
        String jalur = x.getRequestURI().getPath();
        String metode = x.getRequestMethod();
        catatan.add(metode + " " + jalur);
        byte[] isi = x.getRequestBody().readAllBytes();
        try {
            List<Integer> paksa = paksaStatus.get(jalur);
            if (paksa != null && !paksa.isEmpty()) {
                // A forced status is served before any route is matched, and its body is always an
                // empty JSON object, whatever the path would normally return.
                kirim(x, paksa.remove(0), "{}");
            } else if (metode.equals("POST") && jalur.equals("/v1/auth/refresh")) {
                String refresh = new JSONObject(new String(isi, StandardCharsets.UTF_8)).optString("refresh");
                // Rotasi: token refresh hanya berlaku sekali.
                if (!refreshSah.remove(refresh)) kirim(x, 401, "{\"galat\":\"refresh_tidak_sah\"}");
                else kirim(x, 200, terbitkan().toString());
            } else if (metode.equals("POST") && jalur.startsWith("/v1/sessions/") && jalur.endsWith("/detak")) {
                String id = jalur.substring("/v1/sessions/".length(), jalur.length() - "/detak".length());
                String auth = x.getRequestHeaders().getFirst("Authorization");
                Long batas = auth != null && auth.startsWith("Bearer ") ? aksesSah.get(auth.substring(7)) : null;
                JSONObject keadaan = sesi.get(id);
                // An expired or unknown bearer token gives 401 even when the session is also gone,
                // so a test only sees 404 when it holds a live access token.
                if (batas == null || batas < System.currentTimeMillis()) kirim(x, 401, "{\"galat\":\"akses_tidak_sah\"}");
                else if (keadaan == null) kirim(x, 404, "{\"galat\":\"sesi_tidak_ada\"}");
                else {
                    detak.incrementAndGet();
                    kirim(x, 200, keadaan.toString());
                }
            } else if (metode.equals("GET") && data.containsKey(jalur)) {
                kirim(x, 200, data.get(jalur));
            } else if (metode.equals("GET") && folderSitus != null && jalur.startsWith("/")) {
                File f = new File(folderSitus, jalur.substring(1)).getCanonicalFile();
                if (f.isFile() && f.getPath().startsWith(folderSitus.getCanonicalPath() + File.separator)) {
                    kirimByte(x, 200, Files.readAllBytes(f.toPath()));
                } else {
                    kirim(x, 404, "{}");
                }
            } else {
                kirim(x, 404, "{}");
            }
        } catch (JSONException e) {
            kirim(x, 400, "{}");
        }
    }

    private static void kirim(HttpExchange x, int status, String json) throws IOException {
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        kirimByte(x, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void kirimByte(HttpExchange x, int status, byte[] isi) throws IOException {
        x.sendResponseHeaders(status, isi.length == 0 ? -1 : isi.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(isi);
        }
    }
}
