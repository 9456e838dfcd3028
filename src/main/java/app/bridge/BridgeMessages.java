package app.bridge;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BridgeMessages {
    public static final BridgeMessages INSTANCE = new BridgeMessages();
    public static final List COMMANDS = j0.h_2.v(new String[]{"awal", "versi", "sidik", "adaMasuk", "simpanMasuk", "akses", "keluarMasuk", "layarMenyala", "rahasia", "penuh", "arah", "mulaiLive", "selesaiLive", "bukaLuar", "bukaTikTok", "izin", "pengaturan", "status", "catat", "salin", "tempel", "periksaApk", "keBelakang", "lab", "kabar", "kabarAtur", "bacakan", "bacaBerhenti"});
    public static final b1.e_2 ID_PATTERN;
    public static final b1.e_2 UUID_PATTERN;
    public static final b1.e_2 NAME_PATTERN;

    /**
     * galat is required. pesan is added only when it is non-null and non-empty.
     */
    public static String error(long j, String str, String str2) throws JSONException {
        u0.g_2.e(str, "galat");
        JSONObject put = new JSONObject().put("id", j).put("ok", false).put("galat", str);
        if (!(str2 == null)) {
            if (!(str2.length() == 0)) {
                put.put("pesan", str2);
            }
        }

        String jSONObject = put.toString();
        u0.g_2.d(jSONObject, "toString(...)");
        return jSONObject;
    }

    public static String success(long j, JSONObject jSONObject) throws JSONException {
        u0.g_2.e(jSONObject, "hasil");
        String jSONObject2 = new JSONObject().put("id", j).put("ok", true).put("hasil", jSONObject).toString();
        u0.g_2.d(jSONObject2, "toString(...)");
        return jSONObject2;
    }

    static {
        j0.h_2.v(new String[]{"latar", "kembali", "termal", "inset", "detak", "jaringan", "layar"});
        l1.b_2.s(new String[]{"perintah_tidak_dikenal", "isi_salah", "terlalu_besar", "waktu_habis", "api_ditolak", "url_ditolak", "belum_masuk", "perlu_masuk_lagi", "jaringan", "tidak_ada", "kosong", "gagal"});
        l1.b_2.s(new String[]{"http://127.0.0.1:8838", "http://localhost:8838"});
        // Captures 1 to 10 digits only when "id" is the first key: {"id": 42, ...} gives 42, while
        // {"x":1,"id":2} does not match.
        ID_PATTERN = new b1.e_2("^\\s*\\{\\s*\"id\"\\s*:\\s*(\\d{1,10})\\s*[,}]");
        // Accepts any 36 hex digits or hyphens; hyphen positions are not checked.
        UUID_PATTERN = new b1.e_2("^[0-9a-fA-F-]{36}$");
        // 1 to 32 characters of lowercase letters, digits, _ or -, starting with a letter or
        // digit.
        NAME_PATTERN = new b1.e_2("^[a-z0-9][a-z0-9_-]{0,31}$");
    }
}
