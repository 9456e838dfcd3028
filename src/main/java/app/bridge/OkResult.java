/*
 * Immutable success value of BridgeResult that carries a status plus visibility, delay, rotation
 * and HTTP details, with equality over all five fields.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

/** Ok: status sukses + visible/delayMs/rotate/httpStatus. */
public final class OkResult implements BridgeResult {
    public final String status;
    public final boolean visible;
    public final int delayMs;
    public final boolean rotate;
    public final int httpStatus;

    public OkResult(String status, boolean visible, int delayMs, boolean rotate, int httpStatus) {
        this.status = status;
        this.visible = visible;
        this.delayMs = delayMs;
        this.rotate = rotate;
        this.httpStatus = httpStatus;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof OkResult)) {
            return false;
        }
        OkResult okResult = (OkResult) object;
        // Status is compared null-safely; the other four fields are primitives compared with ==.
        return Intrinsics.areEqual(this.status, okResult.status) && this.visible == okResult.visible && this.delayMs == okResult.delayMs && this.rotate == okResult.rotate && this.httpStatus == okResult.httpStatus;
    }

    @Override
    public final int hashCode() {
        // Each field enters in declaration order, and the running hash is multiplied by 31 before
        // the next is added; Boolean.hashCode gives 1231 for true and 1237 for false.
        return (((((((status.hashCode() * 31) + Boolean.hashCode(this.visible)) * 31) + Integer.hashCode(this.delayMs)) * 31) + Boolean.hashCode(this.rotate)) * 31) + Integer.hashCode(this.httpStatus);
    }

    @Override
    public final String toString() {
        // The labels differ from the field names: terlihat shows visible, tunda shows delayMs and
        // putar shows rotate.
        return "Ok(status=" + this.status + ", terlihat=" + this.visible + ", tunda=" + this.delayMs + ", putar=" + this.rotate + ", http=" + this.httpStatus + ")";
    }
}
