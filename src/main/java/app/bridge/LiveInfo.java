/*
 * Immutable description of a live session: a session id, a game, a heartbeat URL and an interval
 * value. All four fields take part in equals, and all four feed hashCode.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class LiveInfo {
    public final String sessionId;
    public final String game;
    public final String heartbeatUrl;
    public final long intervalMs;

    public LiveInfo(String sessionId, String game, String heartbeatUrl, long intervalMs) {
        this.sessionId = sessionId;
        this.game = game;
        this.heartbeatUrl = heartbeatUrl;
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
        if (!Intrinsics.areEqual(this.heartbeatUrl, liveInfo.heartbeatUrl)) {
            return false;
        }
        return this.intervalMs == liveInfo.intervalMs;
    }

    /**
     * Chains the fields with factor 31 in the order sessionId, game, heartbeatUrl, then adds the
     * hash of intervalMs. This matches the field order that equals checks.
     */
    public final int hashCode() {
        // Assumes sessionId, game and heartbeatUrl are non-null. A null one throws here even though
        // equals tolerates it.
        return Long.hashCode(this.intervalMs) + ((this.heartbeatUrl.hashCode() + ((this.game.hashCode() + (this.sessionId.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "InfoLive(sesi=" + this.sessionId + ", game=" + this.game + ", detakUrl=" + this.heartbeatUrl + ", tiapMs=" + this.intervalMs + ")";
    }
}
