/*
 * Keeps a live session going by posting heartbeats in a loop until the session disappears or the
 * coroutine is cancelled. runPolling reads the session through live, sends one heartbeat through
 * sendWithRetry and passes each outcome to onResult. It then waits on the wake channel, with the
 * session's interval as the timeout. sendWithRetry builds each request with
 * KabarManager.buildPostRequest, sends it through http, and maps the status to OkResult or
 * ErrorResult.
 */
package app.bridge

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.io.IOException

/**
 * Pengirim detak sesi live: URL detak sesi di-POST tiap `LiveInfo.intervalMs`, atau segera bila
 * dibangunkan, dengan access token dan id perangkat. Setiap hasil diteruskan ke onResult.
 *
 * @param live sesi live saat ini (LiveInfo atau null)
 * @param latar true bila aplikasi sedang di latar belakang
 * @param accessToken access token; true = paksa refresh
 * @param deviceId id perangkat (string, boleh kosong)
 * @param http klien HTTP bersama
 */
class HeartbeatSender(
    private val live: () -> Any?,
    private val latar: () -> Any?,
    private val accessToken: suspend (Boolean) -> String,
    private val deviceId: () -> Any?,
    private val http: suspend (HttpRequest) -> HttpResponse,
) {

    /** Berjalan sampai sesi live tidak ada lagi; pembatalan menghentikannya kapan saja. */
    suspend fun runPolling(wake: ReceiveChannel<Any>, onResult: (BridgeResult) -> Any?) {
        while (true) {
            // The session is read again on every round, so a changed interval or heartbeat URL
            // takes effect on the next beat.
            val info = live() as LiveInfo?
            if (info == null) {
                onResult(NoSessionResult)
                return
            }
            onResult(sendWithRetry(info))
            // Tunggu jeda detak; sinyal bangun memotong penantian.
            withTimeoutOrNull(info.intervalMs) { wake.receive() }
        }
    }

    /**
     * Satu detak. 401 dicoba sekali lagi dengan access token yang dipaksa baru; galat jaringan,
     * 429 dan 5xx dicoba ulang dengan jeda KabarManager.retryDelaysMs selama masih dalam 20 detik.
     */
    suspend fun sendWithRetry(info: LiveInfo): BridgeResult {
        var attempt = 0
        var paksa = false
        // Start of the 20-second budget, which covers the whole call, including time spent waiting
        // for tokens and responses.
        val mulai = System.currentTimeMillis()
        while (true) {
            val access = try {
                // paksa becomes true only after a 401, so the first attempt takes whatever token
                // accessToken gives without forcing a refresh.
                accessToken(paksa)
            } catch (e: ValidationException) {
                // belum_masuk | perlu_masuk_lagi | jaringan
                return ErrorResult(e.kode, 0)
            }
            // Headers are rebuilt on every attempt, so a retry after a 401 carries the newly
            // forced token.
            val headers = mutableMapOf("authorization" to "Bearer $access")
            // The device header is sent only when the id is non-empty.
            (deviceId() as String?)?.let { if (it.isNotEmpty()) headers["x-dg-perangkat"] = it }
            // latar is read fresh for each attempt, so a retry reports the current background
            // state.
            val body = JSONObject().put("latar", latar() as Boolean)
            // Galat I/O dianggap tanpa jawaban (status 0) dan boleh dicoba ulang
            val response = try {
                http(KabarManager.buildPostRequest(info.heartbeatUrl, body, headers))
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that stopping the coroutine is not taken for a
                // network failure and retried.
                throw e
            } catch (e: IOException) {
                null
            }
            // Status 0 means there was no response at all. json is then null, as it also is for a
            // body that is not a JSON object.
            val status = response?.status ?: 0
            val json = response?.json()
            when {
                status in 200..299 -> {
                    if (json == null) return ErrorResult("isi_rusak", status)
                    return OkResult(
                        json.optString("status"),
                        json.optBoolean("terlihat"),
                        json.optInt("tunda"),
                        json.optBoolean("putar"),
                        status,
                    )
                }
                // A first 401 only sets paksa and loops again at once, without using a retry
                // delay. A second 401 falls through to the else branch.
                status == 401 && !paksa -> paksa = true
                // Sesi sudah berakhir di server: satu-satunya kode yang menghentikan layanan.
                status == 404 -> return ErrorResult("sesi_tidak_ada", status)
                status == 0 || status == 429 || status in 500..599 -> {
                    val delays = KabarManager.retryDelaysMs
                    // Example: the third retry waits delays[2] = 1200 ms, and after five retries
                    // attempt is 5, jeda is null and the result is jaringan. The budget check can
                    // end it sooner: if 19,700 ms have passed, even a 400 ms pause would exceed
                    // 20,000, so the call returns at once.
                    val jeda = if (attempt < delays.size) delays[attempt] else null
                    if (jeda == null || (System.currentTimeMillis() - mulai) + jeda > 20_000L) {
                        return ErrorResult("jaringan", status)
                    }
                    attempt++
                    delay(jeda)
                }
                else -> {
                    val kode = json?.optString("galat")?.takeIf { it.isNotEmpty() }
                    // A non-empty galat code from the server wins. Otherwise 401 maps to
                    // perlu_masuk_lagi, and any other status, such as 400 or 403, maps to gagal.
                    return ErrorResult(kode ?: if (status == 401) "perlu_masuk_lagi" else "gagal", status)
                }
            }
        }
    }
}
