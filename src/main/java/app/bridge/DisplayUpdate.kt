package app.bridge

/**
 * Dokumen tampilan yang sudah diverifikasi: versi (nama folder), minCangkang (0 bila tidak ada),
 * nomor, kedaluwarsa (epoch milidetik) dan daftar berkas.
 */
class DisplayUpdate(
    @JvmField val version: String,
    @JvmField val minShellVersion: Long,
    @JvmField val number: Long,
    @JvmField val expiresAt: Long,
    @JvmField val files: List<VersionRecord>,
)
