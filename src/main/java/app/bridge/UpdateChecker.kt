/*
 * Checks a remote release manifest for a newer APK and lazily builds one shared TokenManager.
 * checkForUpdate takes the app's signing-certificate fingerprint and passes it to fetchUpdateInfo
 * together with verification keys, the current time and the SDK level, then logs the outcome.
 * fetchUpdateInfo turns a 404 into "belum_ada" and a verified 200 into either a rejection reason
 * or the update details. Any other status, or an IOException, becomes a ValidationException.
 * getStore checks TokenManager.instance before and after taking a lock, so concurrent first calls
 * build only one store.
 */
package app.bridge

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import theme.store.ThemeStore
import app.bridge.EventLogger
import com.pelronex.app.MainActivity
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Pengecek versi APK terbaru, sekaligus penyedia penyimpan data masuk bersama.
 */
object UpdateChecker {

    /** Token sah: 16..4096 karakter, tanpa spasi atau karakter kendali. */
    @JvmStatic
    fun isValidToken(token: String): Boolean =
        token.length in 16..4096 && token.all { it > ' ' && it != '\u007f' }

    /** Rahasia sah: 8..1024 karakter, tanpa spasi atau karakter kendali. */
    @JvmStatic
    fun isValidSecret(secret: String): Boolean =
        secret.length in 8..1024 && secret.all { it > ' ' && it != '\u007f' }

    /**
     * The first read skips locking once a store exists. The repeated check inside the lock stops
     * two threads that both saw null from each building a store.
     */
    fun getStore(context: Context): TokenManager {
        TokenManager.instance?.let { return it }
        synchronized(this) {
            TokenManager.instance?.let { return it }
            // The application context is used instead of the given one, so the store does not hold
            // on to an activity.
            val appContext = context.applicationContext
            val store = TokenManager(
                ThemeStore(File(appContext.noBackupFilesDir, "masuk.bin"), KeyProvider::ambil, { jenis: String ->
                    // masuk.bin tak terbaca atau tak bisa didekripsi
                    EventLogger.logNative("galat", JSONObject().put("sebab", "baca_masuk").put("jenis", jenis))
                }),
                DeviceId.httpClient,
                ConstantProvider(3),
                ContextDirProvider(appContext, 1),
                DeviceId::hasLiveSession,
                EventLogger::logNative
            )
            TokenManager.instance = store
            return store
        }
    }

    suspend fun checkForUpdate(activity: MainActivity): JSONObject {
        val keys = UpdateVerifier.loadKeys()
        // With several signers, the last current signer is used; otherwise the last entry of the
        // rotation history is used. A missing package or signing info yields null, which later
        // rejects as "sertifikat_lain".
        val signing = (try { activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo } catch (e: PackageManager.NameNotFoundException) { null })?.let { si -> (if (si.hasMultipleSigners()) si.apkContentsSigners else si.signingCertificateHistory)?.lastOrNull() }?.toByteArray()?.let { UpdateVerifier.sha256Fingerprint(it) }
        val hasil = fetchUpdateInfo(DeviceId.siteUrl, DeviceId.httpClient, keys, System.currentTimeMillis(), 3021001L, signing, Build.VERSION.SDK_INT)
        val obj = hasil as JSONObject
        // When an update is found there is no reason, so "alasan" is logged as JSON null.
        EventLogger.logNative("apk", JSONObject().put("baru", obj.optBoolean("baru")).put("alasan", obj.opt("alasan") ?: JSONObject.NULL))
        return obj
    }

    suspend fun fetchUpdateInfo(
        baseUrl: String,
        client: suspend (HttpRequest) -> Any?,
        keys: Map<String, ByteArray>,
        now: Long,
        versionCode: Long,
        certificate: String?,
        sdkInt: Int
    ): Any {
        // Keeps everything before the last slash, so a base of "a/b/page" requests
        // "a/b/app/rilis-apk.json".
        val base = baseUrl.substringBeforeLast('/')
        val response = try {
            client(HttpRequest(8000, "$base/app/rilis-apk.json", 256 * 1024)) as HttpResponse
        } catch (e: IOException) {
            throw ValidationException("jaringan")
        }
        return when (response.status) {
            HttpURLConnection.HTTP_NOT_FOUND -> JSONObject().put("baru", false).put("alasan", "belum_ada")
            HttpURLConnection.HTTP_OK -> {
                val update = try {
                    // A manifest that fails parsing or verification returns early with the
                    // exception's code as the reason instead of throwing.
                    UpdateVerifier.parseApkUpdate(response.json(), keys)
                } catch (e: BridgeException) {
                    return JSONObject().put("baru", false).put("alasan", e.kode)
                }
                // The first failing check wins, so an expired manifest reports "kedaluwarsa" even
                // if its signer also differs. An expiry equal to now counts as expired, and an
                // equal version code counts as not newer.
                val tolak = when {
                    update.expiresAt <= now -> "kedaluwarsa"
                    certificate == null || update.signerFingerprint != certificate -> "sertifikat_lain"
                    update.versionCode <= versionCode -> "tidak_lebih_baru"
                    update.minSdk > sdkInt -> "android_lama"
                    else -> null
                }
                if (tolak != null) JSONObject().put("baru", false).put("alasan", tolak)
                else JSONObject().put("baru", true).put("versi", update.version).put("versionCode", update.versionCode).put("ukuran", update.fileSize).put("url", "https://download.example/hp")
            }
            else -> throw ValidationException("jaringan")
        }
    }
}
