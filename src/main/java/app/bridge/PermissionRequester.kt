package app.bridge

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.pelronex.app.MainActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Minta izin runtime (kamera / notifikasi) lewat dialog sistem, satu permintaan sekali jalan. */
class PermissionRequester(private val activity: MainActivity) {
    /**
     * Serializes requests so a second call cannot replace pendingResult while the first dialog is
     * still waiting for its answer.
     */
    private val mutex = Mutex()
    /** Jawaban dialog izin yang sedang ditunggu; diselesaikan oleh callback launcher. */
    var pendingResult: CompletableDeferred<Boolean>? = null

    /**
     * The launcher is registered in the constructor, so this object must be created before the
     * activity reaches STARTED.
     */
    private val launcher: ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            pendingResult?.complete(granted)
        }

    /** "diizinkan" | "ditolak" | "ditolak_tetap". */
    suspend fun request(name: String): String {
        val androidPermission = when (name) {
            "kamera" -> Manifest.permission.CAMERA
            "notifikasi" -> {
                // Below API 33, POST_NOTIFICATIONS is not a runtime permission, so there is
                // nothing to ask for.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    return "diizinkan"  // notifikasi sudah otomatis di Android lama
                }
                Manifest.permission.POST_NOTIFICATIONS
            }
            else -> throw ValidationException("isi_salah")
        }

        mutex.withLock {
            // Sudah diizinkan → tak perlu prompt sama sekali
            if (ContextCompat.checkSelfPermission(activity, androidPermission)
                == PackageManager.PERMISSION_GRANTED) {
                return "diizinkan"
            }

            // Tampilkan dialog izin sistem lalu tunggu jawabannya
            val deferred = CompletableDeferred<Boolean>()
            // This is set before launch so the callback always finds the deferred for this
            // request.
            pendingResult = deferred
            launcher.launch(androidPermission)
            val granted = deferred.await()
            // After a denial, a false rationale result is reported as a permanent denial.
            if (granted) return "diizinkan"

            // Ditolak: bedakan "boleh coba lagi" vs "sudah permanen"
            return if (activity.shouldShowRequestPermissionRationale(androidPermission)) {
                "ditolak"
            } else {
                "ditolak_tetap"
            }
        }
    }
}
