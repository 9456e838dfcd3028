package app.bridge;

/** Informasi versi pembaruan APK. */
public final class UpdateInfo {
    public final String version;
    public final long versionCode;
    public final String fileName;
    public final String fileSha256;
    public final long fileSize;
    public final String signerFingerprint;
    public final long minSdk;
    public final long expiresAt;

    /**
     * Values are stored as passed, with no check of size or of the minSdk and expiry values.
     */
    public UpdateInfo(String version, long versionCode, String fileName, String fileSha256, long fileSize, String signerFingerprint, long minSdk, long expiresAt) {
        this.version = version;
        this.versionCode = versionCode;
        this.fileName = fileName;
        this.fileSha256 = fileSha256;
        this.fileSize = fileSize;
        this.signerFingerprint = signerFingerprint;
        this.minSdk = minSdk;
        this.expiresAt = expiresAt;
    }
}
