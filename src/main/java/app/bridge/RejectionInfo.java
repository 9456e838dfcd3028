/*
 * Value object pairing a request id with an error code. Two instances are equal when both fields
 * are equal, and hashCode uses the same two fields.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class RejectionInfo {
    public final long id;
    public final String galat;

    public RejectionInfo(long id, String galat) {
        this.id = id;
        this.galat = galat;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RejectionInfo)) {
            return false;
        }
        RejectionInfo rejectionInfo = (RejectionInfo) obj;
        if (this.id != rejectionInfo.id) {
            return false;
        }
        return Intrinsics.areEqual(this.galat, rejectionInfo.galat);
    }

    @Override
    public final int hashCode() {
        // 31 times the id's hash plus the code's hash, consistent with equals on the same fields.
        return this.galat.hashCode() + (Long.hashCode(this.id) * 31);
    }

    @Override
    public final String toString() {
        // Example: id 5 with code "gagal" prints as Tolak(id=5, galat=gagal).
        return "Tolak(id=" + this.id + ", galat=" + this.galat + ")";
    }
}
