package app.bridge;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value object. Equality compares all four fields, including intervalMs.
 */
public final class LiveInfo {
    public final String sessionId;
    public final String game;
    public final String detailUrl;
    public final long intervalMs;

    public LiveInfo(String sessionId, String game, String detailUrl, long intervalMs) {
        this.sessionId = sessionId;
        this.game = game;
        this.detailUrl = detailUrl;
        this.intervalMs = intervalMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveInfo)) {
            return false;
        }
        LiveInfo liveInfo = (LiveInfo) obj;
        if (!Intrinsics.areEqual(this.sessionId, liveInfo.sessionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.game, liveInfo.game)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.detailUrl, liveInfo.detailUrl)) {
            return false;
        }
        return this.intervalMs == liveInfo.intervalMs;
    }

    public final int hashCode() {
        // Assumes sessionId, game and detailUrl are non-null. A null one throws here even though
        // equals tolerates it.
        return Long.hashCode(this.intervalMs) + ((this.detailUrl.hashCode() + ((this.game.hashCode() + (this.sessionId.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        // The labels in this text differ from the field names, so search logs by these labels.
        return "InfoLive(sesi=" + this.sessionId + ", game=" + this.game + ", detakUrl=" + this.detailUrl + ", tiapMs=" + this.intervalMs + ")";
    }
}
