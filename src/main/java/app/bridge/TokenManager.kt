package app.bridge

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import theme.store.ThemeStore
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.concurrent.atomic.AtomicLong
import java.util.function.BooleanSupplier

/** Pengelola access-token + refresh dengan single-flight. */
class TokenManager(
    private val storage: ThemeStore,
    private val kirim: suspend (HttpRequest) -> HttpResponse?,
    private val baseUrl: ConstantProvider,
    private val deviceId: ContextDirProvider,
    private val hasLiveSession: BooleanSupplier,
    private val logger: (String, JSONObject) -> Unit,
) {
    /**
     * expiresAt here is the access expiry as epoch milliseconds, not the time the token was
     * created.
     */
    @Volatile private var cachedAccess: AccessToken? = null
    @Volatile private var refreshToken: String? = null
    /**
     * Epoch milliseconds of the last successful save or refresh. A forced call skips refreshing
     * when this is not earlier than its own start time.
     */
    @Volatile private var tokenTimestamp: Long = 0L

    private val clock: () -> Long = { System.currentTimeMillis() }
    private val sleep: suspend (Long) -> Unit = { delay(it) }
    private val refreshMutex = Mutex()
    private val generation = AtomicLong(0)

    /**
     * @param force true = paksa refresh meski access masih hidup, kecuali token sudah
     *              disimpan ulang sejak panggilan ini dimulai.
     * @return Sesi sah dengan access yang masih berlaku.
     * @throws ValidationException: perlu_masuk_lagi | belum_masuk | jaringan
     */
    suspend fun refreshSession(force: Boolean): AccessCredential {
        // Captured before waiting on the mutex. If tokens are saved while this call waits,
        // tokenTimestamp >= now, and a forced refresh reuses the fresh session.
        val now = clock()
        refreshMutex.withLock {
            // Access masih segar (sisa > 60 dtk) → pakai dulu, kecuali disuruh paksa
            // dan token belum disimpan ulang sejak panggilan ini dimulai
            val current = cachedAccess
            // Access counts as fresh only with more than 60 seconds left. For example, 45 seconds
            // left triggers a refresh even when force is false.
            if (current != null && current.expiresAt - clock() > 60_000 && !(force && tokenTimestamp < now)) {
                return toSession(current)
            }

            // Generation is read before any network call. If it changes by the time the response
            // is handled, a newer login has happened.
            val gen = generation.get()
            val token = refreshToken
                ?: storage.read()?.also { refreshToken = it }
                ?: throw ValidationException("belum_masuk")

            var attempt = 0
            // Start of the 20-second retry budget, covering every attempt.
            val retryStart = clock()
            while (true) {
                // Galat I/O dianggap tanpa jawaban (status 0) dan boleh dicoba ulang
                val response = try {
                    val headers = mutableMapOf<String, String>()
                    // The device header is sent only when the id is non-empty.
                    (deviceId.invoke() as String?)?.let { if (it.isNotEmpty()) headers["x-dg-perangkat"] = it }
                    val body = JSONObject().put("refresh", token)
                    val request = KabarManager.buildPostRequest("${baseUrl.invoke() as String}/v1/auth/refresh", body, headers)
                    kirim(request)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: IOException) {
                    null
                }
                // A missing response or an IOException becomes status 0, which is retried like 429
                // and 5xx.
                val status = response?.status ?: 0

                if (status in 200..299) {
                    // A 2xx status implies the response was not null.
                    return parseResponse(response!!, gen)
                }

                when (status) {
                    401, 403 -> {
                        val current = cachedAccess
                        if (generation.get() != gen) {
                            // Masuk baru menang: sesinya yang masih segar dipakai, tidak dibuang.
                            if (current != null && current.expiresAt - clock() > 60_000) return toSession(current)
                        } else {
                            cachedAccess = null
                        }
                        // Hanya hapus kredensial disk bila generasi token MASIH SAMA: kalau
                        // masuk baru disimpan selagi refresh ini terbang, berkas itu sudah
                        // milik sesi baru — sesi tua bukan alasan menghapusnya.
                        val alive = hasLiveSession.asBoolean
                        if (!alive && generation.get() == gen) {
                            refreshToken = null
                            storage.clear()
                        }
                        logger("galat", JSONObject().put("sebab", "refresh_ditolak").put("http", status).put("live", alive))
                        throw ValidationException("perlu_masuk_lagi")
                    }
                    0, 429, in 500..599 -> {
                        val delays = KabarManager.retryDelaysMs
                        // At most five retries. If the next delay would push total elapsed time
                        // past 20 seconds, the refresh fails early with "jaringan".
                        val delay = if (attempt < delays.size) delays[attempt] else null
                        // Lewat dari 20 dtk total → anggap jaringan gagal
                        if (delay == null || (clock() - retryStart) + delay > 20_000L) {
                            logger("galat", JSONObject().put("sebab", "refresh_jaringan").put("http", status))
                            throw ValidationException("jaringan")
                        }
                        attempt++
                        sleep(delay)
                    }
                    else -> {
                        logger("galat", JSONObject().put("sebab", "refresh_gagal").put("http", status))
                        throw ValidationException("jaringan")
                    }
                }
            }
        }
    }

    /**
     * Simpan refresh-token (dan access-token bila ada) saat masuk.
     * @throws ValidationException isi_salah
     */
    @Throws(ValidationException::class, IOException::class, GeneralSecurityException::class)
    fun saveTokens(refresh: String, access: String?, expiresIn: Long?) {
        if (!UpdateChecker.isValidToken(refresh) ||
            (access != null && !UpdateChecker.isValidSecret(access))) {
            throw ValidationException("isi_salah")
        }
        // 604800 seconds is 7 days.
        if (expiresIn != null && expiresIn !in 1L..604800L) {  // batas wajar ≤ 7 hari
            throw ValidationException("isi_salah")
        }

        // Naikkan generasi sebelum menyentuh apa pun: setiap refresh yang disambar
        // sekarang (membawa token lama) kalah cek-generasi dan tak akan mengubur
        // sesi yang baru masuk ini.
        generation.incrementAndGet()
        storage.encryptAndWrite(refresh)
        refreshToken = refresh
        cachedAccess = if (access != null && expiresIn != null) {
            // expiresIn is in seconds and becomes an absolute expiry. For example, 900 gives
            // clock() + 900000.
            AccessToken(clock() + expiresIn * 1000, access)
        } else null
        // Written last, so a forced refresh that began earlier sees this save as newer.
        tokenTimestamp = clock()
    }

    /** Keluar: sesi di memori dan berkas masuk dibuang; refresh yang sedang terbang kalah cek-generasi. */
    fun clear() {
        generation.incrementAndGet()
        cachedAccess = null
        refreshToken = null
        storage.clear()
    }

    /** Ada data masuk: refresh-token di memori atau berkas masuk yang tidak kosong. */
    fun hasLogin(): Boolean =
        refreshToken != null || (storage.first as File).let { it.isFile && it.length() > 0 }

    private fun toSession(token: AccessToken): AccessCredential {
        val remaining = (token.expiresAt - clock()) / 1000
        // Whole seconds remaining, rounded down, with a floor of 1. For example, 500 ms left gives
        // 0, which is reported as 1.
        return AccessCredential(if (remaining < 1) 1 else remaining, token.access)
    }

    private fun parseResponse(response: HttpResponse, gen: Long): AccessCredential {
        val json = response.json()
        val access = json?.opt("access") as? String
        val newRefresh = json?.opt("refresh") as? String
        val exp = UpdateVerifier.parseLong(json?.opt("accessExpiresIn"))
        // A missing or out-of-range expiry falls back to 900 seconds.
        val expires = if (exp != null && exp in 1..604800) exp else 900L

        if (access == null || !UpdateChecker.isValidSecret(access) ||
            newRefresh == null || !UpdateChecker.isValidToken(newRefresh)) {
            logger("galat", JSONObject().put("sebab", "refresh_isi_rusak"))
            throw ValidationException("jaringan")
        }
        // Masuk baru menang: buang hasil refresh ini dan pakai sesi yang ada bila masih segar.
        if (generation.get() != gen) {
            val current = cachedAccess
            if (current != null && current.expiresAt - clock() > 60_000) {
                return toSession(current)
            }
            throw ValidationException("belum_masuk")
        }

        refreshToken = newRefresh
        try {
            storage.encryptAndWrite(newRefresh)
        } catch (e: Exception) {
            logger("galat", JSONObject().put("sebab", "simpan_refresh").put("jenis", e.javaClass.simpleName))
            // Gagal simpan tak memutus sesi: refresh baru tetap terpakai di memori
        }

        val token = AccessToken(clock() + expires * 1000, access)
        // Memory is updated even if the disk write failed. That write stores only the refresh
        // token.
        cachedAccess = token
        tokenTimestamp = clock()
        return toSession(token)
    }

    companion object {
        // Instance bersama, diisi dari luar kelas
        @Volatile
        var instance: TokenManager? = null
    }
}
