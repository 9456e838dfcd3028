/*
 * Handlers that answer JSON requests from the web page and return a JSONObject reply for each one.
 * Each suspend method reads its fields through KabarManager's validators, runs blocking work on
 * Dispatchers.IO, and builds the reply from the result. The methods share the activity's
 * permission requester, the "dg_kabar" shared preferences and a token store that is created
 * lazily. ok() is the common success reply. buildInfo gathers app, device, WebView, screen and
 * recent crash data into one object.
 */
package app.bridge

import android.content.Context
import android.os.Build
import android.os.SystemClock
import androidx.webkit.WebViewCompat
import com.pelronex.app.MainActivity
import com.pelronex.app.PeriksaKabar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class WebBridge(@JvmField val activity: MainActivity) {

    /**
     * Java callers see ok() as the static method okResponse.
     */
    companion object {
        @JvmStatic
        @JvmName("okResponse")
        fun ok(): JSONObject = JSONObject().put("ok", true)
    }

    /**
     * The store is obtained on first access, so the activity must already be usable then; logout
     * and saveTokens both go through it.
     */
    val tokens: TokenManager by lazy { UpdateChecker.getStore(activity) }

    suspend fun refreshAccess(data: JSONObject): JSONObject {
        // A missing "paksa" field counts as false.
        val paksa = KabarManager.optBooleanField("paksa", data) ?: false
        // refreshCredential runs off the main thread; only the access value and its expiry from
        // its result reach the page.
        val token = withContext(Dispatchers.IO) { refreshCredential(this@WebBridge, paksa) }
        return JSONObject().put("access", token.access).put("accessExpiresIn", token.expiresIn)
    }

    suspend fun permissionStatus(data: JSONObject): JSONObject {
        val hasil = JSONObject()
        val izin = activity.permissionRequester
        // Only "kamera" or "notifikasi" pass this check, so the requester never sees any other
        // kind.
        val jenis = KabarManager.requireStringIn(data, "jenis", setOf("kamera", "notifikasi"))
        return hasil.put("status", izin.request(jenis))
    }

    suspend fun saveSession(data: JSONObject): JSONObject {
        // aktif has three states: true, false, or null when the field is absent.
        val aktif = KabarManager.optBooleanField("aktif", data)
        val hasilIzin: String?
        if (aktif == true) {
            hasilIzin = activity.permissionRequester.request("notifikasi")
            activity.applicationContext.getSharedPreferences("dg_kabar", Context.MODE_PRIVATE)
                .edit().putBoolean("aktif", hasilIzin == "diizinkan").apply()
        } else {
            // When aktif is null the stored flag is left as it was.
            if (aktif == false) {
                activity.applicationContext.getSharedPreferences("dg_kabar", Context.MODE_PRIVATE)
                    .edit().putBoolean("aktif", false).apply()
            }
            hasilIzin = null
        }
        // The job is scheduled on every call, whatever aktif was.
        KabarManager.scheduleKabarJob(activity)

        val periksa = KabarManager.optBooleanField("periksa", data) == true
        // Notifications are shown only when periksa is true and the stored flag is currently true;
        // in every other case tampil is 0.
        val tampil = if (periksa &&
            activity.applicationContext.getSharedPreferences("dg_kabar", Context.MODE_PRIVATE)
                .getBoolean("aktif", false)
        ) {
            withContext(Dispatchers.IO) { KabarManager.showKabarNotifications(activity) }
        } else {
            0
        }

        // Reading the flag back after apply() sees the new value, because apply updates memory at
        // once. izin uses this call's permission result if one was requested, otherwise it
        // reflects whether notifications can be posted.
        return JSONObject()
            .put(
                "aktif",
                activity.applicationContext.getSharedPreferences("dg_kabar", Context.MODE_PRIVATE)
                    .getBoolean("aktif", false)
            )
            .put(
                "izin",
                hasilIzin ?: if (KabarManager.canPostNotifications(activity)) "diizinkan" else "ditolak"
            )
            .put("tampil", tampil)
    }

    suspend fun logout(): JSONObject {
        withContext(Dispatchers.IO) { tokens.clear() }
        return ok()
    }

    suspend fun saveTokens(data: JSONObject): JSONObject {
        // refresh is required and capped at 4096 characters, access is optional and capped at
        // 1024, and expiresIn is optional.
        val refresh = KabarManager.requireStringMaxLength(data, "refresh", 4096)
        val access = KabarManager.optStringMaxLength(data, "access", 1024)
        val expiresIn = KabarManager.optLongField("accessExpiresIn", data)
        withContext(Dispatchers.IO) {
            // ValidationException must be caught before Exception, or an already validated error
            // would be replaced by "gagal".
            try {
                tokens.saveTokens(refresh, access, expiresIn)
            } catch (e: ValidationException) {
                // Sudah berupa galat tervalidasi: diteruskan apa adanya.
                throw e
            } catch (e: Exception) {
                // Only the exception class name is reported; the page gets a plain "gagal".
                MainActivity.logEvent("galat", JSONObject().put("sebab", "simpan_masuk").put("jenis", e.javaClass.simpleName))
                throw ValidationException("gagal")
            }
        }
        return ok()
    }

    /**
     * This is not suspend and does no IO dispatch, so it runs on the caller's thread; it casts
     * viewState.second to AppUpdater.
     */
    fun buildInfo(): JSONObject {
        return JSONObject()
            .put("versi", "3.21.1")
            .put("versiNama", "3.21.1")
            .put("versionCode", 3021001)
            .put("uji", false)
            .put("saluran", "situs")
            .put("tampilan", activity.buildVersionInfo())
            .put("perluApkBaru", (activity.viewState.second as AppUpdater).needsNewApp)
            .put("android", Build.VERSION.RELEASE ?: "")
            .put("sdk", Build.VERSION.SDK_INT)
            .put("merek", (Build.MANUFACTURER ?: "").replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() })
            .put("model", Build.MODEL ?: "")
            .put(
                "webview",
                (
                    try {
                        // If the lookup throws or finds no package, the field becomes JSON null.
                        WebViewCompat.getCurrentWebViewPackage(activity)?.versionName
                    } catch (e: Exception) {
                        null
                    }
                    ) ?: JSONObject.NULL
            )
            .put("layar", activity.buildScreenInfo())
            .put(
                "gambarHilang",
                run {
                    // Ringkasan gambar hilang dalam 10 menit terakhir beserta
                    // catatan yang paling baru.
                    val catatan = DeviceId.crashWindow
                    // elapsedRealtime is monotonic, so the ages are not affected by changes to the
                    // wall clock.
                    val now = SystemClock.elapsedRealtime()
                    // Holding the lock makes the count and the latest event come from the same
                    // state. Example for laluMs: now 50000 and a latest timestamp of 48000 give
                    // 2000; with no events it is JSON null.
                    synchronized(catatan) {
                        val terakhir = catatan.events.lastOrNull()
                        JSONObject()
                            .put("jumlah", catatan.count(now, 600000L))
                            .put(
                                "laluMs",
                                if (terakhir != null) (now - terakhir.timestamp).coerceAtLeast(0L) else JSONObject.NULL
                            )
                            .put("game", terakhir?.game ?: JSONObject.NULL)
                            .put("crash", terakhir?.crashed ?: false)
                    }
                }
            )
            // Daftar nama perintah yang dikenal bridge.
            .put("perintah", JSONArray(BridgeMessages.COMMAND_NAMES))
    }

}
