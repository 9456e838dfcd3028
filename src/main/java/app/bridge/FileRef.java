/*
 * Value object pairing a host with a path; two refs are equal exactly when both strings match, and
 * toString prints both under Indonesian labels.
 */
package app.bridge;

// berkas: host + jalur.
public final class FileRef {
    public final String host, path;
    public FileRef(String host, String path) { this.host = host; this.path = path; }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileRef)) return false;
        FileRef other = (FileRef) o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(host, other.host)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(path, other.path)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two field hashes as 31 * host + path, so hashCode uses the same fields as
        // equals.
        int result = host.hashCode() * 31;
        return path.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Berkas(host=" + host + ", jalur=" + path + ")";
    }
}
