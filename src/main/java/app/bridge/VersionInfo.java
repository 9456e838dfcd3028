package app.bridge;

import java.io.File;

// folder tampilan beserta versi, nomor, dan sumbernya.
public final class VersionInfo {
    public final File file;
    public final String version, source;
    public final long number;
    /**
     * Version comes before number in the parameters, unlike the field order.
     */
    public VersionInfo(File file, String version, long number, String source) {
        this.file = file; this.version = version; this.number = number; this.source = source;
    }
}
