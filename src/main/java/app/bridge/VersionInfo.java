package app.bridge;

import java.io.File;

// berkas beserta versi, ukuran, dan checksum-nya.
public final class VersionInfo {
    public final File file;
    public final String version, checksum;
    public final long size;
    /**
     * Version comes before size in the parameters, unlike the field order.
     */
    public VersionInfo(File file, String versi, long size, String checksum) {
        this.file = file; this.version = versi; this.size = size; this.checksum = checksum;
    }
}
