/*
 * Immutable record of a game event: a timestamp, an optional game name and a crash flag. equals
 * compares all three fields. hashCode combines them with factor 31 and treats a null game as 0, so
 * events without a game name can still be hashed.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class GameEvent {
    public final long timestamp;
    public final String game;
    public final boolean crashed;

    public GameEvent(long timestamp, String game, boolean crashed) {
        this.timestamp = timestamp;
        this.game = game;
        this.crashed = crashed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GameEvent)) {
            return false;
        }
        GameEvent gameEvent = (GameEvent) obj;
        if (this.timestamp != gameEvent.timestamp) {
            return false;
        }
        if (!Intrinsics.areEqual(this.game, gameEvent.game)) {
            return false;
        }
        return this.crashed == gameEvent.crashed;
    }

    public final int hashCode() {
        // Computes ((hash(timestamp) * 31) + gameHash) * 31 + hash(crashed), where gameHash is 0
        // when game is null.
        return Boolean.hashCode(this.crashed) + (((this.game == null ? 0 : this.game.hashCode()) + (Long.hashCode(this.timestamp) * 31)) * 31);
    }

    public final String toString() {
        return "Kejadian(t=" + this.timestamp + ", game=" + this.game + ", crash=" + this.crashed + ")";
    }
}
