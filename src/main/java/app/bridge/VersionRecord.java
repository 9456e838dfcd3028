package app.bridge;

/** Rekaman versi terpasang. */
public final class VersionRecord {
    public final String path;
    public final String sha256;
    public final long size;

    /**
     * Size comes first here, unlike the field order.
     */
    public VersionRecord(long size, String path, String sha256) {
        this.path = path;
        this.sha256 = sha256;
        this.size = size;
    }
}
