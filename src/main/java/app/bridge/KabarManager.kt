/*
 * Collects shared helpers for HTTP, JSON field checks, file writes, HTML cleanup and a periodic
 * news check. scheduleKabarJob installs or cancels an hourly job from the stored aktif preference.
 * That job's work is showKabarNotifications: it fetches three public JSON documents through
 * fetchJson and executeRequest, turns them into FeedItems, compares their ids with the stored seen
 * list and posts new ones through showKabarNotification. The opt and require helpers throw
 * ValidationException with code isi_salah on a wrongly typed field, and they treat a missing key
 * and JSON null alike.
 */
package app.bridge

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.pelronex.app.MainActivity
import com.pelronex.app.PeriksaKabar
import com.pelronex.app.R
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.LinkedHashMap
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.floor

object KabarManager {

/** Baca berkas JSON; null bila bukan berkas atau gagal dibaca/diurai. */
@JvmStatic @JvmName("readJsonFile")
internal fun readJsonFile(file: File): JSONObject? = try {
    // isFile is false both for a missing path and for a directory, so both give null without an
    // exception. Text that is not a JSON object throws inside and also gives null.
    if (file.isFile) JSONObject(file.readText(Charsets.UTF_8)) else null
} catch (_: Exception) {
    null
}

@JvmStatic
fun optBooleanField(key: String, json: JSONObject): Boolean? {
    val value = json.opt(key) ?: return null
    // JSON null is treated like a missing key; any non-boolean is rejected.
    if (value == JSONObject.NULL) return null
    if (value is Boolean) return value
    // Example: the string "true" or the number 1 under key throws isi_salah instead of reading as
    // true.
    throw ValidationException("isi_salah")
}

@JvmStatic @JvmName("optStringMaxLength")
internal fun optStringMaxLength(json: JSONObject, key: String, max: Int): String? {
    val value = json.opt(key) ?: return null
    if (value == JSONObject.NULL) return null
    if (value !is String) throw ValidationException("isi_salah")
    // The limit counts UTF-16 chars, so max 10 accepts exactly ten chars and rejects eleven.
    if (value.length > max) throw ValidationException("isi_salah")
    return value
}

@JvmStatic @JvmName("requireStringMaxLength")
internal fun requireStringMaxLength(json: JSONObject, key: String, max: Int): String {
    // as? String rejects a missing key, JSON null and numbers alike.
    val value = json.opt(key) as? String ?: throw ValidationException("isi_salah")
    if (value.length > max) throw ValidationException("isi_salah")
    return value
}

@JvmStatic @JvmName("requireStringIn")
internal fun requireStringIn(json: JSONObject, key: String, allowed: Set<String>): String {
    val value = json.opt(key) as? String ?: throw ValidationException("isi_salah")
    // Matching is exact and case-sensitive, so a set holding "a" rejects "A".
    if (value !in allowed) throw ValidationException("isi_salah")
    return value
}

/**
 * Only a real boolean is accepted; the string "true" is rejected.
 */
@JvmStatic @JvmName("requireOnFlag")
internal fun requireOnFlag(json: JSONObject): Boolean = json.opt("on") as? Boolean
    ?: throw ValidationException("isi_salah")

/** Angka pecahan diterima selama nilainya bulat, terhingga, dan di bawah 9e15. */
@JvmStatic
fun optLongField(key: String, json: JSONObject): Long? {
    val value = json.opt(key) ?: return null
    if (value == JSONObject.NULL) return null
    // Int and Long come back unchanged. Any other Number falls through to the double check below,
    // and a non-number such as the string "5" throws.
    when (value) {
        is Int -> return value.toLong()
        is Long -> return value
        !is Number -> throw ValidationException("isi_salah")
    }
    val asDouble = (value as Number).toDouble()
    // 9e15 is below 2^53, so every whole double in range converts to Long exactly; 3.0 gives 3,
    // while 2.5, NaN and 1e16 are rejected.
    if (!asDouble.isFinite() || asDouble != floor(asDouble) || abs(asDouble) >= 9e15) {
        throw ValidationException("isi_salah")
    }
    return asDouble.toLong()
}

/**
 * Angka dalam rentang [min, max]; kosong berarti 1. Nilai di luar rentang dijepit ke batas
 * terdekat, bukan ditolak.
 */
@JvmStatic @JvmName("optFloatInRange")
internal fun optFloatInRange(json: JSONObject, key: String, min: Double, max: Double): Float {
    // Example with [0.5, 2]: a missing key or null gives 1f, 0.1 gives 0.5f and 1.25 gives 1.25f.
    val value = json.opt(key) ?: return 1f
    if (value == JSONObject.NULL) return 1f
    val number = (value as? Number)?.toDouble() ?: throw ValidationException("isi_salah")
    // coerceIn would pass NaN through unchanged, so it is rejected here; infinities are clamped
    // instead, e.g. +Inf with [0.5, 2] gives 2f.
    if (number.isNaN()) throw ValidationException("isi_salah")
    return number.coerceIn(min, max).toFloat()
}

/**
 * A path that does not exist returns at once. A file that cannot be deleted is passed over without
 * an error, and the walk goes on to the rest.
 */
internal fun deleteRecursively(path: File) {
    if (!path.exists()) return
    // Bottom-up order empties each directory before deleting it, since a non-empty directory
    // cannot be deleted.
    path.walkBottomUp().forEach { file ->
        @Suppress("ResultOfMethodCallIgnored")
        file.delete() || !file.exists()
    }
}

/** Tulis via file sementara lalu pindahkan (atomik bila didukung), supaya tak tersisa berkas setengah jadi. */
@JvmStatic @JvmName("writeFileAtomically")
internal fun writeFileAtomically(target: File, bytes: ByteArray) {
    // mkdirs creates any missing parent directories. If that fails, writeBytes below throws before
    // anything is moved.
    target.parentFile?.mkdirs()
    // The temp file sits in the same directory so the move stays on one file system, where an
    // atomic rename is possible.
    val temp = File(target.parentFile, "${target.name}.tmp")
    // A .tmp file already lying there is overwritten rather than appended to.
    temp.writeBytes(bytes)
    try {
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    } catch (_: AtomicMoveNotSupportedException) {
        // Fallback still replaces the target, but not atomically.
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
}

    /** Jeda antar percobaan ulang, dalam milidetik. */
    val retryDelaysMs = longArrayOf(400, 800, 1200, 2000, 3000)

    /** Ambil JSON satu kali; null kalau status bukan 200 atau apa pun gagal. */
    fun fetchJson(baseUrl: String, path: String): JSONObject? = try {
        // trimEnd avoids a double slash when the base ends with '/' and the path starts with one.
        val response = executeRequest(HttpRequest(8000, baseUrl.trimEnd('/') + path, 65536))
        // Only exactly 200 counts; 204, any 3xx and error statuses give null, as does a body that
        // is not a JSON object. Any exception, including AppException from executeRequest, also
        // ends as null.
        if (response.status == HttpURLConnection.HTTP_OK) response.json() else null
    } catch (_: Exception) {
        null
    }

    /** Bentuk permintaan POST bertipe JSON. content-type dipasang setelah header tambahan,
     * jadi selalu menimpanya. */
    fun buildPostRequest(url: String, body: JSONObject, extraHeaders: Map<String, String>): HttpRequest {
        val merged = if (extraHeaders.isEmpty()) {
            mapOf("content-type" to "application/json")
        } else {
            // The copy leaves the caller's map untouched; only a key spelled exactly
            // "content-type" is replaced.
            LinkedHashMap(extraHeaders).apply { put("content-type", "application/json") }
        }
        return HttpRequest(
            "POST",
            url,
            merged,
            body.toString().toByteArray(Charsets.UTF_8),
            10_000,
            65_536,
        )
    }

    /**
     * Jalankan satu permintaan HTTP lewat HttpURLConnection.
     *
     * @throws AppException bila URL tak sah, skema bukan http/https, atau respons melebihi
     *   batas ukuran.
     */
    @JvmStatic
    fun executeRequest(request: HttpRequest): HttpResponse {
        // A malformed URL is wrapped as AppException with code url, so callers catch one exception
        // type for bad input.
        val url = try {
            URL(request.url)
        } catch (e: Exception) {
            throw AppException("url", e)
        }
        // Only http and https pass, so a file: or ftp: URL stops here before any connection is
        // opened.
        if (url.protocol != "https" && url.protocol != "http") {
            throw AppException("skema", null)
        }
        val conn = url.openConnection() as HttpURLConnection
        try {
            // The same value bounds connecting and each single read separately, so a slow but
            // steady download can take longer than timeoutMs in total.
            conn.connectTimeout = request.timeoutMs
            conn.readTimeout = request.timeoutMs
            // A 3xx comes back with its own status, so fetchJson returns null for it.
            conn.instanceFollowRedirects = false
            conn.useCaches = false
            conn.requestMethod = request.method
            conn.setRequestProperty("user-agent", "ContohAppHP/3021001")
            conn.setRequestProperty("cache-control", "no-cache")
            // Caller headers are set after the defaults, so they can replace user-agent and
            // cache-control.
            request.headers.forEach { (name, value) -> conn.setRequestProperty(name, value) }

            val body = request.body
            // A request without a body opens no output stream at all.
            if (body != null) {
                conn.doOutput = true
                // The body length is declared up front, so exactly body.size bytes must be
                // written.
                conn.setFixedLengthStreamingMode(body.size)
                conn.outputStream.use { it.write(body) }
            }

            // Reading responseCode sends the request if it has not been sent yet and waits for the
            // status line.
            val status = conn.responseCode
            val length = conn.contentLengthLong
            // contentLengthLong is -1 when the length is unknown, so this only rejects a declared
            // oversize; the read loop enforces the limit otherwise.
            if (length > request.maxBytes) throw AppException("terlalu_besar", null)

            // errorStream can be null; that and an empty body both give an empty byte array.
            val stream = if (status >= 400) conn.errorStream else conn.inputStream
            // Example: with maxBytes 65,536 and 16 KiB reads, the fifth full read brings total to
            // 81,920 and throws. A body of exactly 65,536 bytes is returned whole.
            val bytes = stream?.use { input ->
                val out = ByteArrayOutputStream()
                val buf = ByteArray(16 * 1024)
                var total = 0
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    total += n
                    // Counted before writing, so at most maxBytes are kept; going over throws
                    // instead of truncating.
                    if (total > request.maxBytes) throw AppException("terlalu_besar", null)
                    out.write(buf, 0, n)
                }
                out.toByteArray()
            } ?: ByteArray(0)

            return HttpResponse(status, bytes)
        } finally {
            // disconnect runs on every exit, including the size-limit throws.
            conn.disconnect()
        }
    }

    /** Pasang (atau cabut) jadwal pengecekan kabar sesuai preferensi "aktif". */
    @JvmStatic
    fun scheduleKabarJob(context: Context) {
        val scheduler = context.getSystemService(JobScheduler::class.java) ?: return
        // Off is the default, so no job exists until aktif has been stored as true.
        val on = context.applicationContext.getSharedPreferences("dg_kabar", Context.MODE_PRIVATE)
            .getBoolean("aktif", false)
        if (!on) {
            // Cancelling an id with no pending job has no effect, so this branch can run on every
            // call.
            scheduler.cancel(PeriksaKabar.JOB_ID)
            return
        }
        // An existing job is left in place, so repeated calls do not restart its period.
        if (scheduler.getPendingJob(PeriksaKabar.JOB_ID) != null) return
        // Runs hourly with a 15-minute flex window. Not persisted, so it is gone after a reboot
        // until this is called again.
        val job = JobInfo.Builder(
            PeriksaKabar.JOB_ID,
            ComponentName(context, PeriksaKabar::class.java),
        )
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPeriodic(3_600_000L, 900_000L)
            .setPersisted(false)
            .build()
        try {
            scheduler.schedule(job)
        } catch (e: Exception) {
            // A scheduling failure is only logged with the exception's class name. Because no job
            // is then pending, the next call tries again.
            Log.w("DGHP", "kabar: jadwal gagal ${e.javaClass.simpleName}")
        }
    }

    /**
     * Kerjakan pengecekan satu kali: tarik data publik, bentuk butir kabar, tampilkan yang
     * belum pernah dilihat, perbarui penanda. Mengembalikan jumlah notifikasi yang tampil.
     */
    @JvmStatic
    fun showKabarNotifications(context: Context): Int {
        // Stays empty on the first run, so nothing is shown until sudahAwal has been stored.
        var toShow: List<FeedItem> = emptyList()
        val base = DeviceId.baseUrl
        // Each fetch can return null on its own, and a missing document simply contributes no
        // candidates.
        val pengumuman = fetchJson(base, "/v1/publik/pengumuman")
        val gameBaru = fetchJson(base, "/v1/publik/game-baru")
        val versi = fetchJson(base, "/v1/app/versi")

        val prefs = context.applicationContext.getSharedPreferences("dg_kabar", Context.MODE_PRIVATE)
        var seen: Set<String> = emptySet()
        val storedSeen = prefs.getString("dilihat", null)
        if (storedSeen != null) {
            try {
                val array = JSONArray(storedSeen)
                // Empty entries are dropped before the ids go into the set.
                seen = (0 until array.length())
                    .mapNotNull { index -> array.optString(index).takeIf { it.isNotEmpty() } }
                    .toSet()
            } catch (_: Exception) {
                // daftar rusak: anggap belum ada yang dilihat
            }
        }
        // sudahAwal records that an earlier run has already stored the seen list.
        val alreadyStarted = prefs.getBoolean("sudahAwal", false)

        val candidates = ArrayList<FeedItem>()
        val announcement = pengumuman?.optJSONObject("pengumuman")
        if (announcement != null) {
            // toString lets a numeric id work too: 12 becomes "p:12".
            val id = announcement.opt("id")?.toString() ?: ""
            // Only an explicit false for "app" hides the announcement; a missing key shows it.
            val forApp = !(announcement.has("app") && !announcement.optBoolean("app", true))
            val title = cleanText(announcement.optString("judul"), 80)
            if (id.isNotEmpty() && forApp && title.isNotEmpty()) {
                // An empty tautan gives no link, so the notification opens the app instead of a
                // browser.
                val link = announcement.optString("tautan").takeIf { it.isNotEmpty() }
                    ?.let { ExternalLinks.sanitizeUrl(it) }
                val text = cleanText(announcement.optString("isi"), 240)
                // Example: id 12 with judul "Libur" becomes FeedItem("p:12", "Libur", text, link).
                candidates.add(FeedItem("p:$id", title, text, link))
            }
        }
        val games = gameBaru?.optJSONArray("items")
        if (games != null) {
            for (i in 0 until games.length()) {
                // Entries that are not JSON objects are skipped.
                val game = games.optJSONObject(i) ?: continue
                val kode = cleanText(game.optString("kode"), 32)
                val nama = cleanText(game.optString("nama"), 60)
                if (kode.isNotEmpty() && nama.isNotEmpty()) {
                    // The opening value is part of the id, so the same kode with a different
                    // "dibuka" counts as new; an empty value gives "g:kode:".
                    val id = "g:" + kode + ":" + cleanText(game.optString("dibuka"), 32)
                    candidates.add(
                        FeedItem(
                            id,
                            "Game baru: $nama",
                            "$nama sudah bisa dimainkan di ContohApp. Buka aplikasi untuk mencobanya.",
                            null,
                        ),
                    )
                }
            }
        }
        val androidInfo = versi?.optJSONObject("android")
        if (androidInfo != null) {
            // A missing versionCode reads as 0 and so never passes the check below.
            val versionCode = androidInfo.optLong("versionCode", 0L)
            val versionName = cleanText(androidInfo.optString("versi"), 20)
            // Only versions above this app's own version code are announced.
            if (versionCode > 3021001L && versionName.isNotEmpty()) {
                candidates.add(
                    FeedItem(
                        "v:$versionCode",
                        "Versi baru ContohApp $versionName",
                        "Unduh versi terbaru dari contohapp.example/hp supaya semua fitur terbaru jalan.",
                        "https://contohapp.example/hp",
                    ),
                )
            }
        }

        val fresh = ArrayList<FeedItem>()
        for (item in candidates) {
            // An item already seen is left out of fresh, but it still goes into allSeen below.
            if (item.id !in seen) fresh.add(item)
        }
        // Set plus keeps insertion order, old ids first; current ids are moved to the end, so
        // takeLast(60) below keeps the newest and the still-current ones.
        // Every candidate is recorded, including ones beyond the first three or ones whose
        // notification failed, so those never show later.
        val allSeen = seen - candidates.map { it.id } + candidates.map { it.id }

        // Jalan pertama hanya mencatat; sesudahnya paling banyak tiga kabar baru ditampilkan
        if (alreadyStarted) toShow = fresh.take(3)

        // Tampilkan dulu, baru catat sebagai sudah dilihat
        var shown = 0
        for (item in toShow) {
            // Only notifications that were actually posted are counted; a false from
            // showKabarNotification, for example when permission is missing, adds nothing.
            if (showKabarNotification(context, item)) shown += 1
        }

        // Simpan paling banyak 60 id terakhir
        prefs.edit()
            .putString("dilihat", JSONArray(allSeen.toList().takeLast(60)).toString())
            .putBoolean("sudahAwal", true)
            .apply()
        // The count goes to the event log before returning. This includes 0 on a first run or when
        // nothing is new.
        EventLogger.logNative("kabar", JSONObject().put("tampil", shown))
        return shown
    }

    /** Ganti karakter kontrol dengan spasi, buang spasi di tepi, lalu pangkas ke batas. */
    @JvmStatic
    fun cleanText(value: String?, max: Int): String {
        // A run of control characters becomes one space: "a\n\tb " gives "a b".
        val noControl = Pattern.compile("[\\u0000-\\u001F\\u007F]+").matcher(value.orEmpty()).replaceAll(" ")
        // Trimming comes before the cut, so leading spaces never use up the limit: max 3 on "
        // abcd" gives "abc". The cut can leave a trailing space, as max 3 on "ab cd" gives "ab ".
        return noControl.trim().take(max)
    }

    /**
     * Matches the characters JavaScript treats as whitespace or line terminators. '\t'..'\r'
     * covers tab, line feed, vertical tab, form feed and carriage return.
     */
    fun isJsWhitespace(char: Char): Boolean = char == ' ' ||
        char in '\t'..'\r' || char == '\u00a0' || char == '\u1680' ||
        char in '\u2000'..'\u200a' || char == '\u2028' || char == '\u2029' || char == '\u202f' ||
        char == '\u205f' || char == '\u3000' || char == '\ufeff'

    /**
     * Buang tag script pembuka berisi "cloudflareinsights" yang langsung ditutup (beserta
     * spasi di antaranya), lalu rapikan spasi sebelum penutup body pertama yang didahului spasi.
     */
    fun stripCloudflareInsights(html: ByteArray): ByteArray {
        // Matching runs on a lowered copy, but spans of the original text are copied into out, so
        // everything outside a removed span keeps its case.
        val text = String(html, Charsets.UTF_8)
        // Salinan berhuruf kecil (hanya A-Z) untuk pencarian; indeksnya sama dengan teks asli
        val lower = StringBuilder(text.length)
        for (c in text) {
            // Only A-Z is lowered so each char maps to exactly one char; a full lowercase() can
            // change the string length and break the shared indices.
            lower.append(if (c in 'A'..'Z') c + 32 else c)
        }
        val lowerText = lower.toString()
        val out = StringBuilder(text.length)
        // tagEnd and markerAt cache the next '>' and the next marker found so far. Starting at -1
        // makes the first script tag trigger both searches.
        var tagEnd = -1
        var from = 0
        // copied marks how much of the original text is already in out. A removal appends up to
        // start, then moves copied past the closing tag.
        var copied = 0
        var markerAt = -1
        while (true) {
            // Searching the lowered copy makes the tag match case-insensitive, so <SCRIPT and
            // <Script are found too.
            val start = lowerText.indexOf("<script", from)
            if (start < 0) break
            // 7 is the length of "<script"; the next char decides whether this is a longer tag
            // name.
            from = start + 7
            if (from < lowerText.length) {
                val next = lowerText[from]
                // nama tag lain yang diawali "script"
                if (next in 'a'..'z' || next in 'A'..'Z' || next in '0'..'9' || next == '_') continue
            }
            // tagEnd and markerAt are re-searched only once `from` has passed them, so each search
            // moves forward through the text only once.
            if (tagEnd < from) tagEnd = lowerText.indexOf('>', from)
            if (markerAt < from) markerAt = lowerText.indexOf("cloudflareinsights", from)
            // With no '>' or no marker left anywhere ahead, no later script tag can match, so
            // scanning stops.
            if (tagEnd < 0 || markerAt < 0) break
            // penanda ada di dalam tag pembuka ini
            if (markerAt + 18 <= tagEnd) {
                // The marker must end at or before the tag's '>' (18 is the length of
                // "cloudflareinsights"); whitespace after the tag is skipped before looking for
                // the close.
                var after = tagEnd + 1
                while (after < text.length && isJsWhitespace(text[after])) after++
                if (lowerText.startsWith("</script>", after)) {
                    out.append(text, copied, start)
                    // 9 is the length of "</script>"; the removed span runs from "<script" through
                    // the closing tag, including the whitespace between.
                    copied = after + 9
                    from = copied
                    continue
                }
            }
            // Nothing is removed here. The scan resumes after this tag's '>', so a marker further
            // on is checked against the next script tag.
            from = tagEnd + 1
        }
        var result = out.append(text, copied, text.length).toString()
        // This search is case-sensitive, unlike the script search. Only the first "</body>"
        // preceded by whitespace is changed; e.g. "x \t</body>" becomes "x\n  </body>".
        var bodyAt = result.indexOf("</body>")
        while (bodyAt >= 0) {
            var trimmed = bodyAt
            while (trimmed > 0 && isJsWhitespace(result[trimmed - 1])) trimmed--
            if (trimmed >= bodyAt) {
                // 7 is the length of "</body>"; a tag with no whitespace before it is left alone
                // and the search moves on.
                bodyAt += 7
                bodyAt = result.indexOf("</body>", bodyAt)
                continue
            }
            result = result.substring(0, trimmed) + "\n  </body>" + result.substring(bodyAt + 7)
            break
        }
        return result.toByteArray(Charsets.UTF_8)
    }

    /** Notifikasi boleh dikirim: izin POST_NOTIFICATIONS ada (Android 13+) dan notifikasi aktif. */
    @JvmStatic
    fun canPostNotifications(ctx: Context): Boolean =
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(ctx, "android.permission.POST_NOTIFICATIONS") ==
            PackageManager.PERMISSION_GRANTED) &&
            NotificationManagerCompat.from(ctx).areNotificationsEnabled()

    /** Buat kanal "live" dan "kabar", tanpa suara dan getar. */
    @JvmStatic
    fun createNotificationChannels(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val live = NotificationChannel(
            "live",
            context.getString(R.string.kanal_live),
            NotificationManager.IMPORTANCE_LOW,
        )
        live.description = context.getString(R.string.kanal_live_ket)
        // A null sound and disabled vibration make both channels quiet whatever their importance.
        // Badges are turned off only for live.
        live.setSound(null, null)
        live.enableVibration(false)
        live.setShowBadge(false)
        val kabar = NotificationChannel(
            "kabar",
            context.getString(R.string.kanal_kabar),
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        kabar.description = context.getString(R.string.kanal_kabar_ket)
        kabar.setSound(null, null)
        kabar.enableVibration(false)
        manager.createNotificationChannels(listOf(live, kabar))
    }

    /**
     * Tampilkan satu kabar sebagai notifikasi di kanal "kabar".
     *
     * @return true kalau notifikasi terkirim
     */
    @JvmStatic
    fun showKabarNotification(context: Context, item: FeedItem): Boolean {
        val text = item.isi
        // Checked first, so without permission no channel or intent is created and false is
        // returned.
        if (!canPostNotifications(context)) return false

        // Recreating an existing channel only updates its name and description; the user's
        // importance and sound settings stay.
        createNotificationChannels(context)
        val app = context.applicationContext
        // With a link, a tap opens it in a browsable activity. Without one, it brings an existing
        // MainActivity forward instead of stacking a new one.
        val open = item.tautan?.let {
            Intent(Intent.ACTION_VIEW, Uri.parse(it)).addCategory(Intent.CATEGORY_BROWSABLE)
        } ?: Intent(app, MainActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
        )
        // Kode permintaan 7200..7249, diturunkan dari id butir
        val requestCode = item.id.hashCode().mod(50) + 7200
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        val pendingFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val pending = PendingIntent.getActivity(app, requestCode, open, pendingFlags)

        // setSilent keeps this notification quiet even if the user later gives the kabar channel a
        // sound.
        val notification = NotificationCompat.Builder(app, "kabar")
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle(item.judul)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
            .build()

        return try {
            // The request code doubles as the notification id; the item id as tag keeps two
            // items of the same code apart.
            NotificationManagerCompat.from(app).notify(item.id, requestCode, notification)
            true
        } catch (_: SecurityException) {
            // izin bisa dicabut di sela pengecekan di atas
            false
        }
    }
}
