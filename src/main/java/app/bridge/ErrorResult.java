/*
 * Immutable failure value of BridgeResult that pairs an error code with an HTTP status and
 * compares by both.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

/** Gagal: kode kesalahan + status HTTP. */
public final class ErrorResult implements BridgeResult {
    public final String code;
    public final int httpStatus;

    public ErrorResult(String code, int httpStatus) {
        this.code = code;
        this.httpStatus = httpStatus;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ErrorResult)) {
            return false;
        }
        ErrorResult errorResult = (ErrorResult) object;
        // areEqual compares the codes null-safely, and the status is checked only when the codes
        // match.
        return Intrinsics.areEqual(this.code, errorResult.code) && this.httpStatus == errorResult.httpStatus;
    }

    @Override
    public final int hashCode() {
        // This is the usual multiplier-31 combination, so two results that are equal under equals
        // also have the same hash.
        return (code.hashCode() * 31) + Integer.hashCode(this.httpStatus);
    }

    @Override
    public final String toString() {
        return "Gagal(kode=" + this.code + ", http=" + this.httpStatus + ")";
    }
}
