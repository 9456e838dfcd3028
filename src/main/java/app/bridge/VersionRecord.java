package app.bridge;

/** Rekaman versi terpasang. */
public final class VersionRecord {
    public final String versi;
    public final String sha256;
    public final long dipasangPada;

    /**
     * Install time comes first here, unlike the field order.
     */
    public VersionRecord(long dipasangPada, String versi, String sha256) {
        this.versi = versi;
        this.sha256 = sha256;
        this.dipasangPada = dipasangPada;
    }
}
