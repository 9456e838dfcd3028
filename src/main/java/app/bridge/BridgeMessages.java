/*
 * Builds the JSON reply strings for a bridge and holds its fixed command list and input patterns.
 * Every reply carries the request id and an "ok" flag. A failure adds an error code under "galat"
 * and an optional message under "pesan". A success nests its result object under "hasil". The
 * regexes are compiled once in the static initializer and shared as constants.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import org.json.JSONException;
import org.json.JSONObject;

public final class BridgeMessages {
    public static final BridgeMessages INSTANCE = new BridgeMessages();
    /**
     * Fixed list of twenty-eight command names, in declaration order.
     */
    public static final List COMMAND_NAMES = CollectionsKt.listOf(new String[]{"awal", "versi", "sidik", "adaMasuk", "simpanMasuk", "akses", "keluarMasuk", "layarMenyala", "rahasia", "penuh", "arah", "mulaiLive", "selesaiLive", "bukaLuar", "bukaTikTok", "izin", "pengaturan", "status", "catat", "salin", "tempel", "periksaApk", "keBelakang", "lab", "kabar", "kabarAtur", "bacakan", "bacaBerhenti"});
    public static final Regex ID_PATTERN;
    public static final Regex UUID_PATTERN;
    public static final Regex GAME_NAME_PATTERN;

    public static String error(long id, String galat, String pesan) throws JSONException {
        Intrinsics.checkNotNullParameter(galat, "galat");
        JSONObject reply = new JSONObject().put("id", id).put("ok", false).put("galat", galat);
        // The message key is written only for non-null, non-empty text. Example: error(7, "gagal",
        // "") gives {"id":7,"ok":false,"galat":"gagal"}.
        if (!(pesan == null)) {
            if (!(pesan.length() == 0)) {
                reply.put("pesan", pesan);
            }
        }

        String replyText = reply.toString();
        Intrinsics.checkNotNullExpressionValue(replyText, "toString(...)");
        return replyText;
    }

    public static String success(long id, JSONObject hasil) throws JSONException {
        Intrinsics.checkNotNullParameter(hasil, "hasil");
        // Example: success(3, an empty object) gives {"id":3,"ok":true,"hasil":{}}.
        String replyText = new JSONObject().put("id", id).put("ok", true).put("hasil", hasil).toString();
        Intrinsics.checkNotNullExpressionValue(replyText, "toString(...)");
        return replyText;
    }

    static {
        CollectionsKt.listOf(new String[]{"latar", "kembali", "termal", "inset", "detak", "jaringan", "layar"});
        SetsKt.setOf(new String[]{"perintah_tidak_dikenal", "isi_salah", "terlalu_besar", "waktu_habis", "api_ditolak", "url_ditolak", "belum_masuk", "perlu_masuk_lagi", "jaringan", "tidak_ada", "kosong", "gagal"});
        SetsKt.setOf(new String[]{"http://127.0.0.1:8838", "http://localhost:8838"});
        // Reads the id from the raw text without a full parse. The text must start with an opening
        // brace, "id" must be the very first key, and its value must be one to ten digits followed
        // by a comma or closing brace. For {"id": 42, "x":1}, group 1 is "42". Neither
        // {"x":1,"id":2} nor an eleven-digit id matches. Ten digits is at most 9999999999, which
        // fits in a long.
        ID_PATTERN = new Regex("^\\s*\\{\\s*\"id\"\\s*:\\s*(\\d{1,10})\\s*[,}]");
        // Checks only length and alphabet: exactly 36 hex digits or hyphens in any mix, so hyphen
        // positions are not enforced.
        UUID_PATTERN = new Regex("^[0-9a-fA-F-]{36}$");
        // One lowercase letter or digit, then up to 31 lowercase letters, digits, underscores or
        // hyphens, so 1 to 32 characters in all. "a-1" matches; "-a" and any uppercase name do
        // not.
        GAME_NAME_PATTERN = new Regex("^[a-z0-9][a-z0-9_-]{0,31}$");
    }
}
