package app.bridge;

/** Informasi versi pembaruan APK. */
public final class UpdateInfo {
    public final String versi;
    public final long ukuran;
    public final long dirilis;
    public final String sertifikat;
    public final long minBuild;
    public final long maxBuild;

    /**
     * Values are stored as passed, with no check of size or of the minBuild and maxBuild order.
     */
    public UpdateInfo(String versi, long ukuran, String berkas, String sha256, long dirilis, String sertifikat, long minBuild, long maxBuild) {
        this.versi = versi;
        this.ukuran = ukuran;
        this.dirilis = dirilis;
        this.sertifikat = sertifikat;
        this.minBuild = minBuild;
        this.maxBuild = maxBuild;
    }
}
