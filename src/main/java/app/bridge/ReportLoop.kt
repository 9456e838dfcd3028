package app.bridge

import theme.store.ThemeStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.CancellationException

// Menjalankan pemeriksaan pembaruan tampilan milik penyimpan terhadap URL dasar.
private suspend fun runUpdate(store: ThemeStore): Any {
    return (store.second as AppUpdater).runUpdate(DeviceId.siteUrl, store.third as VersionInfo)
}

/**
 * Loop laporan pemeriksaan pembaruan tampilan.
 */
object ReportLoop {

    // Tiap 10 menit, bila belum ada klien, periksa pembaruan tampilan dan laporkan hasil selain "sama"/"belum_ada".
    suspend fun loop(store: ThemeStore): Nothing {
        while (true) {
            if (!DeviceId.hasLiveSession()) {
                val hasil = try {
                    // A non-String result throws ClassCastException and is reported as
                    // "galat_ClassCastException".
                    withContext(Dispatchers.IO) { runUpdate(store) } as String
                } catch (e: CancellationException) {
                    // Rethrown so cancelling the caller ends the loop.
                    throw e
                } catch (e: Exception) {
                    "galat_" + e.javaClass.simpleName
                }
                if (hasil != "sama" && hasil != "belum_ada") EventLogger.logNative("tampilan", JSONObject().put("periksa", hasil))
            }
            // The first check runs immediately. The 10-minute wait applies even in rounds skipped
            // because a live session is present.
            delay(600000L)
        }
    }
}
