/*
 * Installs a newer app display into appDir, or confirms that it is already there. runUpdate
 * fetches the display document, has UpdateVerifier parse it with keys, and rejects it if it has
 * expired, if its number is below getLatestNumber, or if it needs a newer app. It then builds a
 * staging folder, copying files whose hash already matches and downloading the rest, and moves
 * that folder into place. claimMaxNomor then records the highest number in versionFile and the
 * active version in aktif.json. liveCheck is polled between steps, and a true result abandons the
 * work with "live".
 */
package app.bridge

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.nio.file.Files
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONException
import org.json.JSONObject

/**
 * Pembaruan tampilan aplikasi.
 *
 * Dokumen tampilan (manifest) melewati tiga penjaga berurutan: kedaluwarsa, nomor yang tidak
 * lebih lama dari yang dikenal, dan versi minimum aplikasi. Lalu berkas-berkas dibandingkan
 * hash-nya; berkas yang cocok disalin dari folder yang sudah ada, sisanya diunduh. Tampilan baru
 * disiapkan di samping (`<versi>.unduh`) lalu dipindah ke foldernya; folder tampilan lain
 * dibuang hanya setelah tampilan baru terpasang.
 */
internal class AppUpdater(
    @JvmField val appDir: File,
    private val versionFile: File,
    @JvmField val ambilBawaan: () -> JSONObject?,
    @JvmField val keys: Map<String, ByteArray>,
    private val kirim: suspend (HttpRequest) -> HttpResponse,
    private val liveCheck: () -> Boolean,
    @JvmField val reporter: (String, JSONObject) -> Unit,
) {
    /**
     * The update's minShellVersion is compared with this value, and a larger requirement sets
     * needsNewApp.
     */
    @JvmField val currentVersionCode: Long = 3021001L
    private val clock: () -> Long = { System.currentTimeMillis() }
    /** (versi, nomor) tampilan bawaan, dibaca dari ambilBawaan lewat NumberSupplier. */
    @Suppress("UNCHECKED_CAST")
    private val readBundled: () -> Pair<*, Long> = { NumberSupplier(1, this).invoke() as Pair<*, Long> }
    /**
     * readBundled is called once, on first use.
     */
    @JvmField val lazyBundled: Lazy<Pair<*, Long>> = lazy { readBundled() }
    /**
     * Delegating to lazyBundled means the first read here, in getLatestNumber, triggers
     * readBundled.
     */
    private val bundled: Pair<*, Long> by lazyBundled
    /**
     * Volatile so other threads see the flag once runUpdate sets it; nothing here clears it again.
     */
    @kotlin.jvm.Volatile
    var needsNewApp: Boolean = false

    /** Nomor tertinggi yang dikenal: dari bawaan aplikasi dan dari berkas versi. */
    fun getLatestNumber(): Long {
        val fromApp = bundled.second
        val stored = KabarManager.readJsonFile(versionFile)
        // A missing file or unparsable "nomor" counts as 0, so the bundled number alone decides.
        val fromVersion = stored?.let { UpdateVerifier.parseLong(it.opt("nomor")) } ?: 0L
        // For example, bundled 5 and stored 7 give 7.
        return maxOf(fromApp, fromVersion)
    }

    /**
     * Mengembalikan kode hasil: dipasang / sama / live / kedaluwarsa / versi_lama / perlu_apk_baru /
     * jaringan / belum_ada / isi_rusak / berkas_rusak / status_<kode>, atau kode galat dokumen.
     */
    suspend fun runUpdate(baseUrl: String, current: VersionInfo): String {
        // This check runs before any network work; it repeats before recording, before each file,
        // and before the final move.
        if (liveCheck()) return "live"
        val root = baseUrl.trimEnd('/') + "/app/hp/"
        val manifestResp =
            try {
                // Only IOException becomes "jaringan"; any other exception thrown by kirim
                // propagates to the caller.
                kirim(HttpRequest(8000, root + "tampilan.json", 4 * 1024 * 1024))
            } catch (e: IOException) {
                return "jaringan"
            }
        if (manifestResp.status == HttpURLConnection.HTTP_NOT_FOUND) return "belum_ada"
        // For example, a 500 response yields "status_500".
        if (manifestResp.status != HttpURLConnection.HTTP_OK) return "status_" + manifestResp.status
        val manifestJson = manifestResp.json() ?: return "isi_rusak"
        val update =
            try {
                UpdateVerifier.parseDisplayUpdate(manifestJson, keys)
            } catch (e: BridgeException) {
                // The verifier's own error code becomes the result string.
                return e.kode
            }
        // An expiry equal to the current time also counts as expired.
        if (update.expiresAt <= clock()) return "kedaluwarsa"
        // An equal number passes, so the same display can be re-verified or reinstalled; with
        // latest 7, number 7 continues and 6 returns "versi_lama".
        if (update.number < getLatestNumber()) return "versi_lama"
        if (update.minShellVersion > currentVersionCode) {
            needsNewApp = true
            return "perlu_apk_baru"
        }

        val newDir = File(appDir, update.version)
        val prev = KabarManager.readJsonFile(File(appDir, "aktif.json"))
        // Tampilan yang sama sudah terpasang utuh bila tercatat aktif atau semua berkasnya cocok.
        var alreadyActive = File(newDir, "hp.html").isFile
        // The folder is trusted only if hp.html exists; then either aktif.json names this version,
        // or every listed file must match in size and SHA-256. A read failure falls through to a
        // full install.
        if (alreadyActive) {
            try {
                val aktifSetara = prev?.opt("versi") == update.version
                val verified = aktifSetara || update.files.all {
                    val existing = File(newDir, it.path)
                    existing.isFile && existing.length() == it.size &&
                        UpdateVerifier.sha256Hex(existing.readBytes()) == it.sha256
                }
                alreadyActive = verified
            } catch (e: IOException) {
                alreadyActive = false
            }
        }
        if (alreadyActive) {
            if (liveCheck()) return "live"
            // Even with nothing downloaded, the document and records are rewritten; IOException or
            // JSONException from here propagates.
            claimMaxNomor(manifestResp.body, update)
            return "sama"
        }

        val lama = current.file
        val aktifName = prev?.opt("versi") as? String
        // A recorded name that is not 8–64 lowercase hex characters is ignored rather than
        // resolved as a folder.
        val aktif = aktifName?.takeIf { it.matches(HEX_NAME) }?.let { File(appDir, it) }
        // Sumber salinan: folder yang sedang tampil, folder aktif tercatat, dan folder tujuan sendiri.
        val sources = listOfNotNull(lama, aktif, newDir).distinct().filter { it.isDirectory }
        val staging = File(appDir, update.version + ".unduh")
        // Leftovers from an aborted run are cleared, since Files.copy without REPLACE_EXISTING
        // fails on an existing target.
        KabarManager.deleteRecursively(staging)
        var downloaded = 0
        var copied = 0
        try {
            for (entry in update.files) {
                if (liveCheck()) {
                    KabarManager.deleteRecursively(staging)
                    return "live"
                }
                val dst = File(staging, entry.path)
                dst.parentFile?.mkdirs()
                val copySource =
                    sources.asSequence()
                        .map { File(it, entry.path) }
                        .firstOrNull { it.isFile && it.length() == entry.size && UpdateVerifier.sha256Hex(it.readBytes()) == entry.sha256 }
                if (copySource != null) {
                    Files.copy(copySource.toPath(), dst.toPath())
                    copied++
                } else {
                    // The response may run 64 KiB past the declared size, capped at Int.MAX_VALUE;
                    // size 1000 gives a limit of 66536.
                    val limit = minOf(entry.size + 64 * 1024, Int.MAX_VALUE.toLong()).toInt()
                    // Each path segment is encoded on its own so slashes stay, and '+' from
                    // URLEncoder becomes %20; "css/my file.css" becomes "css/my%20file.css".
                    val fileUrl = root + entry.path.split('/').joinToString("/") {
                        URLEncoder.encode(it, "UTF-8").replace("+", "%20")
                    }
                    val fileResp = kirim(HttpRequest(20000, fileUrl, limit))
                    // Thrown as IOException, so the catch below clears staging and returns
                    // "jaringan".
                    if (fileResp.status != HttpURLConnection.HTTP_OK) throw IOException("status_" + fileResp.status + " " + entry.path)
                    var bytes = fileResp.body
                    // HTML yang hash-nya tidak cocok dibersihkan dulu, lalu diperiksa ulang.
                    if (UpdateVerifier.sha256Hex(bytes) != entry.sha256 && entry.path.endsWith(".html")) {
                        bytes = KabarManager.stripCloudflareInsights(bytes)
                    }
                    // Both size and hash must match after any cleanup; one bad file discards the
                    // whole staging folder.
                    if (bytes.size.toLong() == entry.size && UpdateVerifier.sha256Hex(bytes) == entry.sha256) {
                        dst.writeBytes(bytes)
                        downloaded++
                    } else {
                        KabarManager.deleteRecursively(staging)
                        reporter("tampilan", JSONObject().put("galat", "berkas_rusak").put("p", entry.path))
                        return "berkas_rusak"
                    }
                }
            }
            // The document is stored inside staging so the moved folder carries its own copy.
            File(staging, "tampilan.json").writeBytes(manifestResp.body)
            if (liveCheck()) {
                KabarManager.deleteRecursively(staging)
                return "live"
            }
            // Tampilan yang sedang dipakai tidak ditimpa.
            val dipakai = current.file
            // Canonical paths are compared so differently written paths to the same folder still
            // match; no records are written in this case.
            if (dipakai != null && dipakai.canonicalPath == newDir.canonicalPath) {
                KabarManager.deleteRecursively(staging)
                return "sama"
            }
            // Files.move without options fails if the target exists, so any partial or mismatched
            // folder is removed first.
            KabarManager.deleteRecursively(newDir)
            Files.move(staging.toPath(), newDir.toPath())
        } catch (e: CancellationException) {
            // Staging is removed, then cancellation is rethrown so the coroutine still stops.
            KabarManager.deleteRecursively(staging)
            throw e
        } catch (e: IOException) {
            KabarManager.deleteRecursively(staging)
            reporter("tampilan", JSONObject().put("galat", "unduh").put("jenis", e.javaClass.simpleName))
            return "jaringan"
        }

        claimMaxNomor(manifestResp.body, update)
        reporter(
            "tampilan", JSONObject().put("dipasang", update.version.take(8)).put("nomor", update.number)
                .put("diunduh", downloaded).put("disalin", copied),
        )

        // Folder tampilan selain yang baru dan yang sebelumnya dibuang.
        val lamaName = current.file?.name ?: (prev?.opt("versi") as? String)
        // The folder being shown, or the recorded active one, survives so the display in use is
        // not deleted beneath it.
        val keep = setOf(update.version, lamaName ?: "")
        appDir.listFiles()?.forEach {
            // Only directories are pruned, leftover .unduh folders included; aktif.json is
            // untouched, and a null listing prunes nothing.
            if (it.isDirectory && it.name !in keep) KabarManager.deleteRecursively(it)
        }
        return "dipasang"
    }

    /**
     * Menyimpan dokumen tampilan di folder versinya, menaikkan nomor tersimpan bila yang baru
     * lebih tinggi, lalu mencatat versi aktif di `aktif.json`.
     */
    @Throws(IOException::class, JSONException::class)
    fun claimMaxNomor(bytes: ByteArray, update: DisplayUpdate) {
        val number = update.number
        val dir = File(appDir, update.version)
        // This is written first, so its failure propagates before any record changes.
        KabarManager.writeFileAtomically(File(dir, "tampilan.json"), bytes)
        val stored = KabarManager.readJsonFile(versionFile)
        val current = stored?.let { UpdateVerifier.parseLong(it.opt("nomor")) } ?: 0L
        // The stored number only rises: stored 7 with a new 9 writes 9 with a timestamp, while a
        // new 5 leaves 7.
        if (current < number) {
            try {
                val s = JSONObject().put("nomor", number).put("at", clock()).toString()
                KabarManager.writeFileAtomically(versionFile, s.toByteArray(Charsets.UTF_8))
            } catch (e: IOException) {
                // A failed number write is reported and swallowed, and aktif.json is still written
                // below.
                reporter("galat", JSONObject().put("sebab", "batas_tampilan").put("jenis", e.javaClass.simpleName))
            }
        }
        val s = JSONObject().put("versi", update.version).put("nomor", number).toString()
        KabarManager.writeFileAtomically(File(appDir, "aktif.json"), s.toByteArray(Charsets.UTF_8))
    }

    companion object {
        /**
         * Accepts 8 to 64 lowercase hex characters and nothing else.
         */
        val HEX_NAME = Regex("^[0-9a-f]{8,64}$")
    }
}
